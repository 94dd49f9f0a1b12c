/*
 * Wraps a method-channel result so that only the first of success, error or notImplemented is
 * delivered, always posted to the main looper, and later calls are ignored. It also keeps the
 * channel so that invokeOnMain can post a method call through DispatchTask kind 0.
 */
package app.channel

import android.os.Handler
import android.os.Looper

import io.flutter.plugin.common.MethodChannel

class MainThreadResult(safeChannel: MethodChannel, safeResult: MethodChannel.Result) :
    MethodChannel.Result {
    val mainHandler: Handler
    val delegateResult: MethodChannel.Result
    val delegateChannel: MethodChannel

    /**
     * Read and set only inside the synchronized reply methods, so two threads cannot both deliver
     * a reply.
     */
    var replied = false
    @Synchronized
    override fun success(result: Any?) {
        if (!replied) {
            replied = true
            mainHandler.post(Runnable {
                delegateResult.success(result)
            })
        }
    }

    @Synchronized
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        if (!replied) {
            replied = true
            mainHandler.post(Runnable {
                delegateResult.error(errorCode, errorMessage, errorDetails)
            })
        }
    }

    @Synchronized
    override fun notImplemented() {
        if (!replied) {
            replied = true
            mainHandler.post(Runnable {
                delegateResult.notImplemented()
            })
        }
    }

    /**
     * Because arguments is typed Any?, this call selects the DispatchTask constructor that puts
     * method in third.
     */
    fun invokeOnMain(method: String, arguments: Any?) {
        mainHandler.post(DispatchTask(this, method, arguments, 0))
    }

    init {
        delegateResult = safeResult
        delegateChannel = safeChannel
        mainHandler = Handler(Looper.getMainLooper())
    }
}
