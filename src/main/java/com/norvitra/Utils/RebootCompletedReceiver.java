package com.norvitra.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvitra.nwutilitylib.Notifications.NotificationsManager;

/**
 * On boot, sets the scheduled notifications up again.
 */
public class RebootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String TAG = "UTILITY";

		Log.d(TAG, "onReceiveBootCompleted");
		NotificationsManager.SetContext(context.getApplicationContext(), null);
		NotificationsManager.RescheduleNotificationsAfterReboot();
	}
}
