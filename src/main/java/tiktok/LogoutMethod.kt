/*
 * Handles the logout call by running TikTokBusinessSdk.logout and replying with a fixed message.
 * Any exception's message is routed through sendError. LOGOUT holds an instance named "logout".
 */
package tiktok

import android.content.Context
import com.tiktok.TikTokBusinessSdk
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class LogoutMethod(name: String) : TikTokMethod(name) {
    override fun handle(context: Context, call: MethodCall, result: MethodChannel.Result) {
        try {
            TikTokBusinessSdk.logout()
            result.success("TikTok SDK logout!")
        }catch (e: Exception) {
            sendError(result, "Error TikTok SDK: ${e.message}")
        }
    }

    companion object {
        val LOGOUT = LogoutMethod("logout")
    }
}
