/*
 * Turns the flashlight on through the application singleton for every intent it handles and
 * ignores the intent's contents. IntentService runs the work on a worker thread and stops itself
 * once its queue is empty.
 */
package com.dalnovel.colorlightsflashing.tool;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dalnovel.colorlightsflashing.App;

public class MyIntentServiceFlash extends IntentService
{
  public MyIntentServiceFlash()
	{
		super("IntentService");
	}

  @Override
  protected void onHandleIntent(Intent intent)
  {
      try
      {
          Log.d("myapp","Turn on the flashLight now");
          App.getInstance().turnOnFlashlight();
      }
      catch (Exception e)
      {
          e.printStackTrace();
      }
  }
}
