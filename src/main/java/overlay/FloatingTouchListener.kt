/*
 * Drives the floating icon on touch. Every event goes first to the service's gesture detector, so
 * taps still reach FloatingGestureListener. Down then records the icon and finger start points,
 * and move repositions the window through the service's window manager.
 */
package overlay

import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.dalnovel.colorlightsflashing.FloatingViewService

/**
 * Hands every event to the service's gesture detector, and moves the icon with a drag: the
 * offset of the finger from where it went down is added to where the icon was then.
 */
class FloatingTouchListener(
    val service: FloatingViewService,
    val params: WindowManager.LayoutParams,
) : View.OnTouchListener {
    private var startX = 0
    private var startY = 0
    private var downX = 0f
    private var downY = 0f

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        service.gestureDetector.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = params.x
                startY = params.y
                downX = event.rawX
                downY = event.rawY
            }

            MotionEvent.ACTION_MOVE -> {
                // Example: icon at (100, 200), finger down at (10, 10) and moved to (40, 50) puts
                // the icon at (130, 240).
                params.x = startX + (event.rawX - downX).toInt()
                params.y = startY + (event.rawY - downY).toInt()
                service.windowManager.updateViewLayout(view, params)
            }
        }
        // Always claims the event so the view gets the rest of the gesture; up needs nothing, as
        // the last move already placed the icon.
        return true
    }
}
