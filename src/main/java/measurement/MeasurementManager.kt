/*
 * Wraps a d_2 in a MeasurementManagerImpl only when a_2.a() returns at least 5; otherwise obtain
 * returns null, so callers must null-check before calling registerSource, which returns a b_2
 * handle.
 */
package measurement

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.InputEvent
import H1.a_2
import L1.d_2
import q4.b_2

abstract class MeasurementManager {
    // Returns null when the extension version is below 5.
    companion object {
        fun obtain(context: Context): MeasurementManagerImpl? {
            Log.d("MeasurementManager","AdServicesInfo.version=" + if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                a_2.a()
            } else {
                0
            })

            // Below Android R the value is fixed at 0, so obtain returns null on those versions;
            // a_2.a() is called a second time rather than reusing the logged value.
            val extServicesVersion = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                a_2.a()
            } else {
                0
            }
            val mgr: d_2? =
                if (extServicesVersion >= 5) {
                    d_2(context)
                } else {
                    null
                }
            if (mgr != null) {
                return MeasurementManagerImpl(mgr)
            }
            else {
                return null
            }
        }
    }

    abstract fun registerSource(
        attributionSource: Uri,
        event: InputEvent?
    ): b_2<Unit>
}
