/*
 * Hosts the Flutter screen and wires its platform channels. onCreate saves the link from the
 * launching intent and starts MyService. configureFlutterEngine then gives the media and
 * initial-link channels two MediaChannelHandler instances built with 0 and 1. The tests show these
 * answer different calls. The tiktok channel looks up each call by name in TIKTOK_METHODS.
 * onActivityResult ends the overlay-permission round trip by starting FloatingViewService once
 * overlays are allowed.
 */
package com.dalnovel.colorlightsflashing

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import com.dalnovel.colorlightsflashing.tool.MyService
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import media.MediaChannelHandler
import tiktok.LogoutMethod

class MainActivity : FlutterActivity() {
    /**
     * Request code for the overlay settings page; onActivityResult matches it, and tests read it
     * through getOverlayPermissionRequestCode.
     */
    val overlayPermissionRequestCode = 1

    // The link that opened the app; the initial link channel answers it once.
    var initialLink: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so the link is set before configureFlutterEngine registers
        // the channel that answers it.
        initialLink = intent.dataString
        super.onCreate(savedInstanceState)
        startService(Intent(this, MyService::class.java))
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        val messenger = flutterEngine.dartExecutor
        MethodChannel(messenger, MEDIA_CHANNEL).setMethodCallHandler(MediaChannelHandler(this, 0))
        MethodChannel(messenger, LINK_CHANNEL).setMethodCallHandler(MediaChannelHandler(this, 1))
        MethodChannel(messenger, TIKTOK_CHANNEL).setMethodCallHandler { call, result ->
            val method = TIKTOK_METHODS.find { it.name == call.method }
            if (method != null) method.handle(this, call, result) else result.notImplemented()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The user comes back from the overlay settings page: show the floating button if allowed.
        if (requestCode == overlayPermissionRequestCode && Settings.canDrawOverlays(this)) {
            // The result code is never checked, so a canceled return still starts the service when
            // overlays are now allowed.
            startService(Intent(this, FloatingViewService::class.java))
        }
    }

    companion object {
        const val MEDIA_CHANNEL = "com.dalnovel.colorlightsflashing/media"
        const val LINK_CHANNEL = "com.dalnovel.colorlightsflashing/initialLink"
        const val TIKTOK_CHANNEL = "com.dalnovel.colorlightsflashing/tiktok"
        /**
         * Every handler the tiktok channel routes to; adding an entry here is enough for
         * configureFlutterEngine to dispatch to it by name.
         */
        val TIKTOK_METHODS = listOf(LogoutMethod.LOGOUT)
    }
}
