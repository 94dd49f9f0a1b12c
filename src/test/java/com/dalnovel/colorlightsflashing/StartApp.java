/*
 * Supplies what the host would and prints the app's answers. It posts a sticky battery broadcast
 * at 76 of 100 while charging. It then launches MainActivity with a link and the launcher
 * category, runs the MyService that the launch started and idles the main looper so queued work
 * finishes. Then it calls channel methods as Dart would and prints each Reply. Last, it inflates
 * notification 0's view to print its battery and status texts.
 */
package com.dalnovel.colorlightsflashing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalnovel.colorlightsflashing.tool.MyService;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: runs the app under Robolectric, doing the host's part (the system
 * and the Dart side), and prints what the app answers and shows. Its name keeps it out of the
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Sticky, so a receiver registered later, the battery service's included, still gets this
        // state; 76 of 100 reads as 0.76.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        Intent launch = new Intent(Intent.ACTION_MAIN, Uri.parse("https://example.com/colors?mode=disco"))
                .addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Robolectric only records the start, so the service is built from that intent to run
        // create and startCommand.
        Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // getInitialLink twice: the first prints the launch link and the second prints null.
        String[][] calls = {
                {MainActivity.LINK_CHANNEL, "getInitialLink"},
                {MainActivity.LINK_CHANNEL, "getInitialLink"},
                {MainActivity.MEDIA_CHANNEL, "isMusicPlaying"},
                {MainActivity.MEDIA_CHANNEL, "nextMedia"},
                {MainActivity.TIKTOK_CHANNEL, "logout"},
        };
        for (String[] call : calls) {
            Reply reply = new Reply();
            activity.getFlutterEngine().getDartExecutor().send(call[0], new MethodCall(call[1], null), reply);
            System.out.println(call[0] + " " + call[1] + " -> " + reply);
        }

        // The battery notification is posted under id 0, which BatteryNotificationTest reads too.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // contentView is a RemoteViews, so apply inflates it into real views whose texts can be
        // read.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        System.out.println("battery notification: " + ((TextView) view.findViewById(R.id.not_battery)).getText()
                + " " + ((TextView) view.findViewById(R.id.not_status)).getText());
    }
}
