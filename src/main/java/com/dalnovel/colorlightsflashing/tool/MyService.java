/*
 * Keeps an ongoing notification that shows the battery level and charge state, with buttons for
 * the white screen and the flashlight. onStartCommand registers a receiver for
 * ACTION_BATTERY_CHANGED. Because that broadcast is sticky, the current state arrives at once, and
 * each later change rebuilds the notification and reposts it under id 0. A tap on a button starts
 * MyIntentServiceScreen or MyIntentServiceFlash. onDestroy unregisters the receiver and clears the
 * notifications.
 */
package com.dalnovel.colorlightsflashing.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsflashing.R;
import com.dalnovel.colorlightsflashing.util.DeviceUtils;

public class MyService extends Service
{
	NotificationManager notificationManager;

	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			onBatteryChanged(intent);
		}
	};

	private void onBatteryChanged(Intent intent)
	{
		showNotification();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		try
		{
			unregisterReceiver(batteryReceiver);
			// notificationManager is set only inside showNotification; if that never ran, this
			// throws and the empty catch swallows it, after the receiver was already unregistered.
			notificationManager.cancelAll();
		}
		catch (Exception e)
		{
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.d("MyService", "onStartCommand");
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, filter);
		// Returns Service's default start mode.
		return super.onStartCommand(intent, flags, startId);
	}

	protected void showNotification()
	{
		try
		{
			// Access the Notification Manager
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setVisibility(Notification.VISIBILITY_PUBLIC)
					.setOngoing(true).setSmallIcon(R.drawable.not_flashlight)
					.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.not_flashlight)).setPriority(Notification.PRIORITY_HIGH)
					.setContentTitle("My notification").setContentText("Hello World!");

			Intent contentIntent = new Intent(this, MainActivity.class);
			PendingIntent contentPending = PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(contentPending);

			// Replaces the standard layout with the custom battery view built below.
			builder.setContent(buildRemoteViews());

			// Access the Notification system with our Builder instance.
			notificationManager.notify(0, builder.build());
		}
		catch (Exception e)
		{
		}
	}

	private RemoteViews buildRemoteViews()
	{
		RemoteViews remoteViews;
		try
		{
			remoteViews = new RemoteViews(getPackageName(), R.layout.activity_custom_notification);

			// Scales the fraction to a whole percent: 0.456 gives 45.6, which rounds to 46.
			int bat = Math.round(DeviceUtils.getBatteryLevel(this) * 100.0f);
			String level = String.valueOf(bat);

			remoteViews.setTextViewText(R.id.not_battery, level + "%");
			// A level of exactly 100 reads as full; otherwise the shared DeviceUtils.isCharging
			// flag chooses between charging and discharging.
			remoteViews.setTextViewText(R.id.not_status, level.equals("100") ? getResources().getString(R.string.full) : DeviceUtils.isCharging ? getResources().getString(R.string.charging) : getResources().getString(R.string.discharging));

			// Picks the icon by band: 81 to 100 is full, 41 to 80 is half, and anything lower is
			// low, so a level of 80 shows half.
			if (bat > 80)
				remoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.not_batfull);
			else if (bat > 40)
				remoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.not_bathalf);
			else
				remoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.not_batlow);

			remoteViews.setImageViewResource(R.id.iv_flashlight, R.drawable.not_flashlight);
			remoteViews.setImageViewResource(R.id.iv_screenlight, R.drawable.not_screenlight);

			Intent screenIntent = new Intent(this, MyIntentServiceScreen.class);
			// Both buttons use request code 1, but their intents name different service classes,
			// so they stay separate PendingIntents.
			PendingIntent screenPending = PendingIntent.getService(this, 1, screenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.iv_screenlight, screenPending);

			Intent flashIntent = new Intent(this, MyIntentServiceFlash.class);
			PendingIntent flashPending = PendingIntent.getService(this, 1, flashIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.iv_flashlight, flashPending);

		}
		catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
			// Only a missing resource is caught, and it yields a null view.
			remoteViews = null;
		}

		return remoteViews;
	}
}
