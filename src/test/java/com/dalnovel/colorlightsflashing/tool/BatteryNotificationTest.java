/*
 * Tests the ongoing battery notification that MyService keeps up to date, starting the app the way
 * a device does. Each battery call posts a sticky broadcast on a 0 to 100 scale and idles the
 * looper. The notification's view is then inflated to check its percent text, status string and
 * icon. Each button is followed through the intent service it starts. The flashlight button lights
 * the first camera with a flash. The screen light button opens WhiteActivity at full brightness,
 * keeps the screen on and starts loading an ad.
 */
package com.dalnovel.colorlightsflashing.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsflashing.R;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class BatteryNotificationTest {
    private Application app;

    @Before
    public void startAsTheAppDoes() {
        app = RuntimeEnvironment.getApplication();
        // Sent before the service starts, so the first notification already has a level to show.
        battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Setting up MainActivity started MyService; building it from that intent runs create and
        // startCommand.
        Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void battery(int level, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View notificationView() {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // Ongoing, so the user cannot swipe the notification away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private void assertShows(String percent, int status, int icon) {
        View view = notificationView();
        assertEquals(percent, ((TextView) view.findViewById(R.id.not_battery)).getText().toString());
        assertEquals(app.getString(status), ((TextView) view.findViewById(R.id.not_status)).getText().toString());
        // The icon is identified by the drawable resource it was created from.
        assertEquals(icon, shadowOf(((ImageView) view.findViewById(R.id.imagenotileft)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void notificationFollowsEachBatteryBroadcast() {
        // Icons: above 80 shows full, 41 to 80 half, 40 and below low, as the pairs 81/80 and
        // 41/40 pin down; FULL and CHARGING show different status texts.
        assertShows("57%", R.string.discharging, R.drawable.not_bathalf);
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertShows("100%", R.string.full, R.drawable.not_batfull);
        battery(81, BatteryManager.BATTERY_STATUS_CHARGING);
        assertShows("81%", R.string.charging, R.drawable.not_batfull);
        battery(80, BatteryManager.BATTERY_STATUS_CHARGING);
        assertShows("80%", R.string.charging, R.drawable.not_bathalf);
        battery(41, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertShows("41%", R.string.discharging, R.drawable.not_bathalf);
        battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertShows("40%", R.string.discharging, R.drawable.not_batlow);
    }

    @Test
    public void flashlightButtonTurnsOnTheTorchOfTheFirstCameraWithFlash() throws Exception {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera 0 is added first and has no flash, so lighting camera 1 proves the search skips
        // it.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        CameraCharacteristics withFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(withFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("1", withFlash);
        // Gives camera 0 a known off state to compare with afterwards.
        cameras.setTorchMode("0", false);

        shadowOf(app).clearStartedServices();
        notificationView().findViewById(R.id.iv_flashlight).performClick();
        Intent flash = shadowOf(app).getNextStartedService();
        assertEquals(MyIntentServiceFlash.class.getName(), flash.getComponent().getClassName());
        // onHandleIntent is called directly, so the service's work runs on the test thread.
        Robolectric.buildService(MyIntentServiceFlash.class, flash).create().get().onHandleIntent(flash);
        // Only camera 1 has a flash, so only its torch is on.
        assertTrue(shadowOf(cameras).getTorchMode("1"));
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void screenLightButtonOpensTheWhiteScreen() {
        shadowOf(app).clearStartedServices();
        notificationView().findViewById(R.id.iv_screenlight).performClick();
        Intent screen = shadowOf(app).getNextStartedService();
        assertEquals(MyIntentServiceScreen.class.getName(), screen.getComponent().getClassName());
        Robolectric.buildService(MyIntentServiceScreen.class, screen).create().get().onHandleIntent(screen);

        // The screen light service's work is to start WhiteActivity.
        Intent white = shadowOf(app).getNextStartedActivity();
        assertEquals(WhiteActivity.class.getName(), white.getComponent().getClassName());
        WhiteActivity activity = Robolectric.buildActivity(WhiteActivity.class, white).setup().get();
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        // 1 is the top of the window brightness range.
        assertEquals(1f, window.screenBrightness, 0f);
        int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        // Masks out other flags, so only keep-screen-on and show-when-locked have to be set.
        assertEquals(flags, window.flags & flags);
        AdView ad = activity.findViewById(R.id.adView);
        assertEquals(activity.getString(R.string.banner_ad_unit_id), ad.getAdUnitId());
        // The banner takes its unit id from resources and is already loading once the activity is
        // set up.
        assertTrue(ad.isLoading());
    }
}
