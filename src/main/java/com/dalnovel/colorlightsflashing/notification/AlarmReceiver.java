/*
 * Turns an alarm broadcast into a notification. onReceive copies the intent extras into fields,
 * and showNotification then reads only those fields, so they must be set before it runs. With
 * INSTALL true, a tap opens the store page for "com.dalnovel." plus APP. Otherwise a tap opens
 * MainActivity and forwards PARAMETER unless it equals "Default". CODE serves as both the
 * notification id and the PendingIntent request code, so alarms that share a code replace one
 * another's notification.
 */
package com.dalnovel.colorlightsflashing.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.dalnovel.colorlightsflashing.MainActivity;

public class AlarmReceiver extends BroadcastReceiver
{
   CharSequence      title      = "";
   CharSequence      message    = "";
   int               icon;
   int               code;
   String            parameter  = null;
   String            app        = null;
   Boolean           exact      = false;
   Boolean           install    = false;

   protected void showNotification(Context context)
   {
      try
      {
         NotificationCompat.Builder builder;

         // Access the Notification Manager
         NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

         // Auto-cancel removes the notification once the user taps it.
         builder = new NotificationCompat.Builder(context).setVisibility(Notification.VISIBILITY_PUBLIC)
                                                          .setSmallIcon(icon)
                                                          .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                                          .setAutoCancel(true)
                                                          .setContentTitle(title)
                                                          .setContentText(message);
         // Google play intent or app intent
         Intent contentIntent;
         if (install)
         {
            contentIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalnovel." + app));
         }
         else
         {
            contentIntent = new Intent(context, MainActivity.class);
            // A missing PARAMETER extra leaves parameter null; this call then throws, and the
            // catch below means no notification is shown.
            if (!this.parameter.equals("Default"))
               contentIntent.putExtra("PARAMETER", this.parameter);
            // If MainActivity is already on top of its task, it is reused and gets the intent
            // through onNewIntent instead of a new instance being created.
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
         }
         // An existing PendingIntent with the same code and target takes this alarm's extras.
         PendingIntent contentPending = PendingIntent.getActivity(context, code, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
         builder.setContentIntent(contentPending);

         // Access the Notification system with our Builder instance.
         notificationManager.notify(code, builder.build());
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      title = intent.getStringExtra("TITLE");
      message = intent.getStringExtra("MESSAGE");
      icon = intent.getIntExtra("ICON", 0);
      code = intent.getIntExtra("CODE", 0);
      intent.getIntExtra("DAY", 0);
      intent.getIntExtra("HOUR", 0);
      intent.getIntExtra("MINUTE", 0);
      exact = intent.getBooleanExtra("EXACT", false);
      install = intent.getBooleanExtra("INSTALL", false);

      // Each broadcast updates only one of app or parameter, so the other keeps whatever value it
      // had before.
      if (install)
         app = intent.getStringExtra("APP");
      else
         parameter = intent.getStringExtra("PARAMETER");
      showNotification(context);
   }

}
