/*
 * Opens WhiteActivity each time it handles an intent. NEW_TASK is required because the start comes
 * from a non-activity context, and CLEAR_TOP with SINGLE_TOP reuse an instance that is already on
 * top.
 */
package com.dalnovel.colorlightsflashing.tool;

import android.app.IntentService;
import android.content.Intent;

public class MyIntentServiceScreen extends IntentService
{
  public MyIntentServiceScreen()
	{
		super("IntentService");
	}

  @Override
  protected void onHandleIntent(Intent intent)
  {
      try
      {
          Intent i = new Intent(getBaseContext(), WhiteActivity.class);
          i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          getApplication().startActivity(i);
      }
      catch (Exception ex)
      {
          ex.printStackTrace();
      }
  }
}
