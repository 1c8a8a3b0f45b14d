package com.zenlelor.nusdk.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands the C2DM broadcasts (RECEIVE, REGISTRATION, and the app's own RETRY alarm) to PushNotificationReceiver. */
public class C2DMReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// All three broadcasts take this one path; no action is checked here.
		AbstractC2DMPushNotificationReceiver.runIntentInService(context, intent);
	}

	/** Takes RETRY, which the app sends itself and so without the C2DM sender's permission. */
	public static class Retry extends C2DMReceiver {
	}
}
