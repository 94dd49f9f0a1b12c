/*
 * Static helpers for device state. They read the battery level and charge status from the sticky
 * battery broadcast, set the brightness of one activity window and open a package's store page.
 * isCharging is shared static state and holds only what the latest getBatteryLevel call saw.
 */
package com.dalnovel.colorlightsflashing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.WindowManager;

public class DeviceUtils
{
    /**
     * Set by getBatteryLevel from the same battery broadcast.
     */
    public static boolean isCharging;

    /**
     * The battery level as a fraction from 0 to 1, read from the sticky battery broadcast.
     */
    public static float getBatteryLevel(Context context)
    {
        // A null receiver registers nothing; the call just returns the last sticky
        // ACTION_BATTERY_CHANGED intent.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging too, so a plugged-in phone at 100 percent still reads
        // true.
        isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        // Level over scale, with the float cast keeping the fraction: level 76 with scale 100
        // gives 0.76, not the integer 0.
        return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / (float) battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    }

    /**
     * Sets the window's screen brightness, from 0 to 1; the system setting stays as it is.
     */
    public static void setBrightness(float brightness, Activity activity)
    {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }

    public static void openPlayStore(Context context, String packageName)
    {
        // For package com.dalnovel.flashlight the data becomes the market details URI with
        // id=com.dalnovel.flashlight, as the pager and alarm tests expect.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
