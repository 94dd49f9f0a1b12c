/*
 * Forwards source and trigger registration and the API status query to the wrapped d_2, running
 * each call in an async coroutine on Dispatchers.Default. The resulting Deferred goes to s0_2.b,
 * and its b_2 is returned. Deletion and web registration throw NullPointerException before any
 * work starts.
 */
package measurement

import L1.a_2
import L1.d_2
import L1.e_2
import L1.f_2
import android.net.Uri
import android.view.InputEvent
import androidx.datastore.preferences.protobuf.s0_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import q4.b_2

class MeasurementManagerImpl(val impl: d_2): MeasurementManager() {
    override fun registerSource(
        attributionSource: Uri,
        event: InputEvent?
    ): b_2<Unit> {
        // The scope is local and stored nowhere, so the returned b_2 is the only handle to the
        // started work.
        val scope = CoroutineScope(Dispatchers.Default)
        val future = s0_2.b(scope.async<Unit> {
            impl.c(attributionSource, event)
        })
        return future
    }

    // Unsupported: always throws.
    fun deleteRegistrations(deletionRequest: a_2): b_2<Unit> {
        throw NullPointerException()
    }

    /**
     * The future's Int is whatever impl.b() yields, since the async block's type is inferred from
     * that call.
     */
    fun getMeasurementApiStatus(): b_2<Int> {
        val scope = CoroutineScope(Dispatchers.Default)
        val future = s0_2.b(scope.async {
            impl.b()
        })
        return future
    }

    fun registerTrigger(trigger: Uri): b_2<Unit> {
        val scope = CoroutineScope(Dispatchers.Default)
        val future = s0_2.b(scope.async<Unit> {
            impl.d(trigger)
        })
       return future
    }

    // Unsupported: always throws.
    fun registerWebSource(request: e_2): b_2<Unit> {
        throw NullPointerException()
    }

    // Unsupported: always throws.
    fun registerWebTrigger(request: f_2): b_2<Unit> {
        throw NullPointerException()
    }
}
