/*
 * Shows a white screen at full brightness that turns the display on, shows over the lock screen,
 * stays on and fills the screen, with a banner ad loaded into it. The other lifecycle overrides
 * only log.
 */
package com.dalnovel.colorlightsflashing.tool;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.dalnovel.colorlightsflashing.R;
import com.dalnovel.colorlightsflashing.util.DeviceUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class WhiteActivity extends Activity
{
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		try
		{
			Log.d("WhiteActivity", "onCreate");
			super.onCreate(savedInstanceState);
			DeviceUtils.setBrightness(1.0f, this);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_FULLSCREEN
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
			);

			setContentView(R.layout.activity_white);

			adView = findViewById(R.id.adView);
			// Registers the device id stored in a string resource as a test device, so that device
			// gets test ads.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build();
			adView.loadAd(adRequest);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		Log.d("WhiteActivity", "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		Log.d("WhiteActivity", "onPause");
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		Log.d("WhiteActivity", "onResume");
		super.onResume();
	}
}
