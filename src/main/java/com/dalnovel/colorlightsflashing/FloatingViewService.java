/*
 * Shows a 60dp image as a floating system overlay near the right edge of the screen, for as long
 * as the service runs. onCreate builds the window params, adds the view and passes them, with this
 * service, to the overlay touch and gesture listeners. viewAttached records whether the view is in
 * the window manager: onStartCommand re-adds it only when the flag is false, and onDestroy removes
 * it.
 */
package com.dalnovel.colorlightsflashing;

import overlay.FloatingGestureListener;
import overlay.FloatingTouchListener;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

public class FloatingViewService extends Service {

    public WindowManager windowManager;
    public GestureDetector gestureDetector;
    public ImageView imageView;
    public boolean viewAttached = false;

    public FloatingViewService() {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding yields no interface, so the service is driven only through start commands.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        System.out.println("onCreate()");

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        int dpi = metrics.densityDpi;
        // 60dp converted to pixels
        int size = dpi * 60 / DisplayMetrics.DENSITY_DEFAULT;

        // A square window of size pixels, e.g. 480 dpi gives 480*60/160 = 180 px. Not focusable
        // and not touch-modal, so keys and touches outside the icon go to whatever is behind it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                size, size,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP | Gravity.START;
        // The offsets count from the top-left corner, e.g. 1080x1920 gives x = 896 and y = 729
        // after truncation.
        params.x = (int) (width * 0.83);
        params.y = (int) (height * 0.38);

        imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.ic_fast_forward_black_24dp);
        windowManager.addView(imageView, params);

        gestureDetector = new GestureDetector(this, new FloatingGestureListener(this));

        imageView.setOnTouchListener(new FloatingTouchListener(this, params));

        viewAttached = true;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("onStartCommand()");
        if (!viewAttached) {
            System.out.println("Adding View");
            // Reuses the params the view kept from its first addView in onCreate.
            windowManager.addView(imageView, imageView.getLayoutParams());
        } else {
            System.out.println("The view is attached now");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public final void onDestroy() {
        try {
            // viewAttached is cleared only if removeView succeeds; any exception is swallowed, so
            // destruction always continues.
            if (imageView != null) {
                windowManager.removeView(imageView);
                viewAttached = false;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
