/*
 * Background service that reschedules saved notifications after a reboot. It acts only when the
 * intent's "Caller" extra is "RebootReceiverForNotif", the value RebootCompletedReceiver sets. Any
 * other value is ignored, and a missing one is logged as an error.
 */
package com.norvitra.Utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norvitra.nwutilitylib.Notifications.NotificationsManager;

public class NotificationsHandler extends IntentService
{
	private static final String TAG  = "UTILITY";

	public NotificationsHandler(String name)
	{
		super(name);
	}

	public NotificationsHandler()
	{
		super("NotificationsHandler");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Log.d(TAG, "onHandleIntent");

		Bundle bundle = intent.getExtras();
		String caller = bundle.getString("Caller");
		if (caller == null) {
			Log.e(TAG, "null intentType received from notification handler");
			return;
		}
		if (caller.equals("RebootReceiverForNotif"))
		{
			NotificationsManager.SetContext(getApplicationContext(), null);
			NotificationsManager.RescheduleNotificationsAfterReboot();
		}
	}

}
