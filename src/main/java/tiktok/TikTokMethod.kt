/*
 * Base for named TikTok channel handlers that subclasses implement through handle. sendError
 * replies with the code "TikTok Error", the message, and the stack as strings, captured where
 * sendError runs rather than where the failure occurred.
 */
package tiktok

import android.content.Context
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

abstract class TikTokMethod(val name: String) {
    abstract fun handle(context: Context, call: MethodCall, result: MethodChannel.Result)

    fun sendError(result: MethodChannel.Result, errorMessage: String) {
        val stack = Thread.currentThread().stackTrace
        val stackStr = ArrayList<String>(stack.size)
        for (stackObj: StackTraceElement in stack) {
            stackStr.add(stackObj.toString())
        }
        result.error("TikTok Error", errorMessage, stackStr)
    }
}
