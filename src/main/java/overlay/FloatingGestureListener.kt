/*
 * Turns a tap on the floating icon into a next-track media key sent through the audio manager,
 * while other gestures keep the defaults. Only a key-down event is sent, the same as the media
 * channel's key calls.
 */
package overlay

import android.content.Context
import android.media.AudioManager
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import com.dalnovel.colorlightsflashing.FloatingViewService

// The floating icon is fast-forward: a tap skips to the next track, as the channel's nextMedia.
class FloatingGestureListener(val service: FloatingViewService) : GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        val audioManager = service.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT))
        // True marks the tap as handled.
        return true
    }
}
