/*
 * Holds a process-wide reference to the application and can switch on a torch. onCreate sets the
 * instance, so getInstance returns null before the system has created the application.
 * turnOnFlashlight walks the camera ids in the order the camera service lists them and lights only
 * the first one that has a flash; with no such camera it does nothing.
 */
package com.dalnovel.colorlightsflashing;

import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public class App extends Application
{
    private static App instance;

    public static App getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }

    /**
     * Turns the torch on, on the first camera that has a flash.
     */
    public void turnOnFlashlight() throws CameraAccessException
    {
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        for (String id : cameraManager.getCameraIdList())
        {
            // Boolean.TRUE.equals counts a null characteristic as no flash instead of failing to
            // unbox it.
            if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE)))
            {
                cameraManager.setTorchMode(id, true);
                return;
            }
        }
    }
}
