/*
 * Broadcast receiver that starts NotificationsHandler with the "Caller" extra set to
 * "RebootReceiverForNotif". That is the one value that makes the handler reschedule saved
 * notifications.
 */
package com.norvitra.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RebootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String TAG = "UTILITY";

		Log.d(TAG, "onReceiveBootCompleted");
		Intent serviceIntent = new Intent(context, NotificationsHandler.class);
		serviceIntent.putExtra("Caller", "RebootReceiverForNotif");
		context.startService(serviceIntent);
	}
}
