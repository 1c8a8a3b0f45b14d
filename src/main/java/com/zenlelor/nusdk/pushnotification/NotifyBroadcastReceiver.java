/*
 * Shows a push notification in one of three styles, chosen by the intent's action: a short toast,
 * a dialog hosted in its own activity, or a status-bar notification that opens the app's main
 * class when tapped. Text is read from the "ALERT_body" and "ALERT_title" extras, and an action
 * matching none of the three constants is ignored.
 */
package com.zenlelor.nusdk.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenlelor.nusdk.core.NuCore;

public class NotifyBroadcastReceiver {
	public final static String NOTIFY_TOAST         = "namco.wireless.push.notify.TOAST";
	public final static String NOTIFY_ALERT_DIALOG  = "namco.wireless.push.notify.ALERT_DIALOG";
	public final static String NOTIFY_STATUS_BAR    = "namco.wireless.push.notify.STATUS_BAR";
	
	//----------------------------------------------------------------------------------------------------------------------
	/** Handle notify message setting. */
	public static void onReceive(Context ctx, Intent pushParams) {
		String iAction = pushParams.getAction();
		Bundle extras = pushParams.getExtras();

		if (iAction.equals(NOTIFY_TOAST)) {
			NotificationMessage.showToast(ctx, extras.getString("ALERT_body"));
		} else if (iAction.equals(NOTIFY_ALERT_DIALOG)) {			
				// Launch the dialog activity
	    		Intent oAlertDialogIntent = new Intent(ctx, NotificationActivityDialog.class);

				// The context may not be an Activity, and starting an activity from a non-activity
				// context requires FLAG_ACTIVITY_NEW_TASK.
				oAlertDialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	    		// Sends the Push parameters to the dialog activity.
	    		oAlertDialogIntent.putExtras(pushParams.getExtras());
	    		ctx.startActivity(oAlertDialogIntent);
		} else if (iAction.equals(NOTIFY_STATUS_BAR)) {
			// The five-argument overload supplies the localized "ALERT_TEXT" string as the ticker,
			// and the notification reopens the configured main class.
			NotificationMessage.showStatusBar(ctx, NuCore.getConfigInfo().MAIN_CLASS, NuCore.getConfigInfo().MAIN_ICON, extras.getString("ALERT_title"), extras.getString("ALERT_body"));
		}
	}
}
