/*
 * Checks which notification the alarm broadcast posts and where it leads. alarm sends the receiver
 * a title, message, icon, code and install flag plus one more extra. It idles the main looper,
 * reads the notification posted under that code and returns its content intent. With install set
 * the notification opens the store page for the APP suffix. Otherwise it opens MainActivity and
 * carries PARAMETER, unless the value is Default.
 */
package com.dalnovel.colorlightsflashing.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsflashing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers the alarm's broadcast and returns the intent that the posted notification opens. */
    private Intent alarm(int code, boolean install, String key, String value) {
        app.sendBroadcast(new Intent(app, AlarmReceiver.class)
                .putExtra("TITLE", "New colors")
                .putExtra("MESSAGE", "Try them")
                .putExtra("ICON", R.drawable.not_flashlight)
                .putExtra("CODE", code)
                .putExtra("INSTALL", install)
                .putExtra(key, value));
        // Idled so any work the receiver posts to the main looper has finished before the
        // notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        // CODE is also the notification id, so each alarm call reads only its own notification.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(code);
        assertEquals("New colors", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Try them", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationOpensStorePageOrTheApp() {
        Intent store = alarm(7, true, "APP", "flashlight");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dalnovel.flashlight", store.getDataString());

        Intent withParameter = alarm(8, false, "PARAMETER", "disco");
        assertEquals(MainActivity.class.getName(), withParameter.getComponent().getClassName());
        assertEquals("disco", withParameter.getStringExtra("PARAMETER"));

        Intent plain = alarm(9, false, "PARAMETER", "Default");
        assertEquals(MainActivity.class.getName(), plain.getComponent().getClassName());
        // The value Default is not passed on, so the activity sees no PARAMETER extra at all.
        assertFalse(plain.hasExtra("PARAMETER"));
    }
}
