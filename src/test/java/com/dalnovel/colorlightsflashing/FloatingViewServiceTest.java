/*
 * Follows the floating icon through its whole life under Robolectric. With overlays allowed, the
 * media channel's openFloatingView starts the service, and the service attaches the icon at its
 * start position. A tap sends one next-track key, and a drag moves the icon by the finger's offset
 * without sending another key. Destroying the service detaches the icon.
 */
package com.dalnovel.colorlightsflashing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingViewServiceTest {
    /**
     * Builds an event with the same down and event time at view coordinates and dispatches it
     * straight to the icon, so it reaches FloatingTouchListener.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void iconShowsFollowsDragSkipsOnTapAndGoes() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops MyService, started by the activity, so the next started service is the one
        // openFloatingView asks for.
        shadowOf(app).clearStartedServices();
        activity.getFlutterEngine().getDartExecutor().send(MainActivity.MEDIA_CHANNEL, new MethodCall("openFloatingView", null), new Reply());
        // Builds the service from the intent the channel started, then runs create and
        // startCommand as the system would.
        ServiceController<FloatingViewService> controller =
                Robolectric.buildService(FloatingViewService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        FloatingViewService service = controller.get();
        View icon = service.imageView;
        assertTrue(icon.isAttachedToWindow());

        DisplayMetrics metrics = new DisplayMetrics();
        service.windowManager.getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        // The icon starts at 83 percent of the width and 38 percent of the height, truncated; a
        // 1000 by 2000 display would give (830, 760).
        int x = (int) (metrics.widthPixels * 0.83);
        int y = (int) (metrics.heightPixels * 0.38);
        assertEquals(x, params.x);
        assertEquals(y, params.y);

        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // Down and up at one point with no move is a single tap to the gesture detector, so
        // exactly one key goes out.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_UP, 10, 10);
        List<KeyEvent> keys = audio.getDispatchedMediaKeyEvents();
        assertEquals(1, keys.size());
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(0).getKeyCode());

        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        // Moves 30 right and 40 down from the down point; this is a drag, not a tap.
        touch(icon, MotionEvent.ACTION_MOVE, 40, 50);
        touch(icon, MotionEvent.ACTION_UP, 40, 50);
        params = (WindowManager.LayoutParams) icon.getLayoutParams();
        // The icon moved by the finger's offset, and the key count below stays at one.
        assertEquals(x + 30, params.x);
        assertEquals(y + 40, params.y);
        assertEquals(1, audio.getDispatchedMediaKeyEvents().size());

        // Destroying the service must remove the icon from the window manager.
        controller.destroy();
        assertFalse(icon.isAttachedToWindow());
    }
}
