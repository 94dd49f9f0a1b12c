/*
 * Answers Flutter method calls for one of two channels, chosen by kind. The media branch reads
 * playback state, opens a music-app chooser, sends media keys through AudioManager, and starts or
 * stops FloatingViewService. The other branch hands over and clears activity.initialLink. Each
 * recognised method replies through result, and unknown names get notImplemented. The handler
 * reads and writes MainActivity state: title, initialLink and the overlay request code.
 */
package media

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.provider.Settings
import android.view.KeyEvent
import com.dalnovel.colorlightsflashing.FloatingViewService
import com.dalnovel.colorlightsflashing.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

// kind 0 serves the media and floating view channel, any other value serves the initial link channel.
class MediaChannelHandler(
    val activity: MainActivity,
    val kind: Int,
) : MethodChannel.MethodCallHandler {

    /**
     * Dispatch runs on kind first and then on call.method, so a name such as getInitialLink is
     * unknown on the media channel and the media names are unknown on the other.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            0 -> {
                when (call.method) {
                    "isMusicPlaying" -> {
                        // This branch takes the system service from the activity itself, while the
                        // other media branches go through activity.context.
                        val audioManager =
                            activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        // isMusicActive reports music playing from any app, not only from this
                        // one.
                        val isPlaying = audioManager.isMusicActive
                        result.success(isPlaying)
                    }

                    "openMusicPlayers" -> {
                        // A missing title argument gives null. The value is stored on the
                        // activity, and the chooser then reads it back from activity.title.
                        val title = call.argument<CharSequence>("title")
                        activity.title = title
                        try {
                            // The selector intent matches apps in the music category, and
                            // createChooser lets the user pick one of them.
                            val selectorIntent = Intent.makeMainSelectorActivity(
                                Intent.ACTION_MAIN,
                                Intent.CATEGORY_APP_MUSIC
                            )
                            activity.context.startActivity(
                                Intent.createChooser(
                                    selectorIntent,
                                    activity.title
                                )
                            )
                            // true only means the chooser was started, not that a player opened.
                            result.success(true)
                        } catch (e: Exception) {
                            // A failure to open a player answers false.
                            result.success(false)
                        }
                    }

                    "playMedia" -> {
                        val audioManager = activity.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        // Only an ACTION_DOWN key event is dispatched here and in the next,
                        // previous and pause branches, and the reply is true whether or not any
                        // player handles it.
                        audioManager.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY))

                        result.success(true)
                    }

                    "nextMedia" -> {
                        // Get Audio Manager
                        val audioManager = activity.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        audioManager.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT))
                        result.success(true)
                    }

                    "previousMedia" -> {
                        // Get Audio Manager
                        val audioManager = activity.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        audioManager.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS))
                        result.success(true)
                    }

                    "pauseMedia" -> {
                        // Get Audio Manager
                        val audioManager = activity.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

                        audioManager.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE))

                        result.success(true)
                    }

                    "openFloatingView" -> {
                        // Without overlay permission, the settings screen for this package opens
                        // and false is returned at once. The outcome of that screen comes back
                        // under overlayPermissionRequestCode, not through this result, so false
                        // does not mean the user refused.
                        if (!Settings.canDrawOverlays(activity)) {
                            // Ask for the overlay permission first.
                            activity.startActivityForResult(
                                Intent(
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + activity.packageName)
                                ),
                                activity.overlayPermissionRequestCode
                            )
                            result.success(false)
                        } else {
                            // If FloatingViewService is already running, startService delivers
                            // another start to the same instance instead of creating a second one.
                            activity.context.startService(
                                Intent(
                                    activity.context,
                                    FloatingViewService::class.java
                                )
                            )
                            result.success(true)
                        }
                    }

                    "hideFloatingView" -> {
                        // The reply is true whether or not the service was running.
                        activity.context.stopService(
                            Intent(
                                activity.context,
                                FloatingViewService::class.java
                            )
                        )
                        result.success(true)
                    }

                    else -> result.notImplemented()
                }
            }

            else -> {
                when (call.method) {
                    "getInitialLink" -> {
                        // The link is sent and then cleared, so a repeated call returns null until
                        // the activity sets initialLink again.
                        result.success(activity.initialLink)
                        activity.initialLink = null
                    }

                    else -> result.notImplemented()
                }
            }
        }
    }
}
