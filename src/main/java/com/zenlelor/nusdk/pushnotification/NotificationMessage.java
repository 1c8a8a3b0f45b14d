package com.zenlelor.nusdk.pushnotification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelor.nusdk.core.NuCore;
import com.zenlelor.util.LocalizedString.LocalizedStringManager;
import com.zenlelor.util.log.UtilLog;

/**
 * Static helpers that show a push message as a dialog, status bar notification or toast.
 */
class NotificationMessage {
    public class DialogButtonType  // Total = 2 buttons
    {
		public static final int CLOSE          = 0;
		public static final int CLOSE_AND_VIEW = 1;
    }

    class Type
    {
		public static final int SILENT 		= -1;
		public static final int DIALOG 		= 0;
		public static final int TOAST 		= 1;
		public static final int STATUSBAR 	= 2;
    }

	//----------------------------------------------------------------------------------------------------------------------
	/**
	 * Notify the push message to the user with an Alert Dialog style.
	 * @param activity 		: The activity to be notified
	 * @param smallIcon 	: The small icon to be shown on the Dialog
	 * @param title 		: The title of the Dialog
	 * @param payload 		: The payload of the Dialog
	 * @param buttonsNumber : Type of the button number
	 */
	public static void showDialog(final Activity activity, int smallIcon, String title, String payload, final int buttonsNumber)
	{
		AlertDialog.Builder oDialog = new AlertDialog.Builder(activity);
		oDialog.setCancelable(false); // Closing by tapping Away will not close the dialog

		int nButtons = buttonsNumber;

		// When inside the app with one-button mode enabled, the requested button count is ignored
		// and only the OK button is shown.
		if (NuCore.isInApplication() && AbstractC2DMPushNotificationReceiver.oneButtonPush()) {
			nButtons = AbstractC2DMPushNotificationReceiver.BTN_CLOSE;
		}

		switch (nButtons)
		{
			case AbstractC2DMPushNotificationReceiver.BTN_CLOSE_AND_VIEW:
				oDialog.setPositiveButton(LocalizedStringManager.getLocalizedString("VIEW_BUTTON"), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						UtilLog.d("test", "Button 'View' pressed");
						// Sets the "onClick" extra so MAIN_CLASS can tell it was opened from a
						// push.
						Intent intent = new Intent(activity, NuCore.getConfigInfo().MAIN_CLASS);
						intent.putExtra("onClick", 0);
						if(NuCore.isInApplication()){
							UtilLog.d("test", "IN app");
							// Send push clicked message.
							NuCore.sendPushClickEvent();
							// When already in the app, it only closes the dialog activity, so the
							// user goes back to the running screen.
							activity.finish();
						}else{
							UtilLog.d("test", "OUT app");
							NuCore.sendPushClickEvent();
							// From outside the app, CLEAR_TOP with SINGLE_TOP reuses an existing
							// MAIN_CLASS instance if one is on the stack, instead of stacking a
							// new one.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							activity.startActivity(intent);
						}
					}
				});
				oDialog.setNegativeButton(LocalizedStringManager.getLocalizedString("CLOSE_BUTTON"), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						UtilLog.d("test", "Button 'Close' pressed");
						if (NuCore.isInApplication() && NuCore.isInitSuccessfull()) {
							// Sends out app push clicked message.
							NuCore.sendPushClickEventRequest();
						}
						activity.finish();
					}
				});
				break;

			case AbstractC2DMPushNotificationReceiver.BTN_CLOSE:
				oDialog.setNeutralButton(LocalizedStringManager.getLocalizedString("OK_BUTTON"), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						UtilLog.d("test", "Button 'OK' pressed");
						if (NuCore.isInApplication()) {
							UtilLog.d("test", "IN app");
						}else{
							UtilLog.d("test", "OUT app");
						}
						if (NuCore.isInApplication() && NuCore.isInitSuccessfull()) {
							// Sends out app push clicked message.
							NuCore.sendPushClickEventRequest();
						}
						activity.finish();
					}
				});
				break;

			// Any other value adds no button, and because the dialog is not cancelable it cannot
			// be dismissed.
			default:
				break;
		}

		// Creates, sets and displays the Dialog.
		AlertDialog dlg = oDialog.create();

		// Passing -1 means no icon is set.
		if (smallIcon != -1) dlg.setIcon(smallIcon);

		dlg.setTitle(title);
		// A centred TextView is used in place of setMessage so the body text is centred.
		TextView textView = new TextView(activity);
		textView.setText(payload);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		dlg.setView(textView);
		dlg.show();
	}

	//----------------------------------------------------------------------------------------------------------------------
	private NotificationMessage(){};


	//----------------------------------------------------------------------------------------------------------------------
	/**
	 * Notify the push message to the user with a Status Bar style.
	 * @param context	: The context to be notified
	 * @param clazz 	: This class will be triggered when tapping the message
	 * @param smallIcon : The Icon to be shown on the Status Bar
	 * @param title 	: The title of the Status Bar.
	 * @param body 		: The body of the Status Bar.
	 */
	public static void showStatusBar(Context context, Class<?> clazz, int smallIcon, String title, String body)
	{
		showStatusBar(context, clazz, smallIcon, LocalizedStringManager.getLocalizedString("ALERT_TEXT"), title, body);
	} // END showStatusBar



	//----------------------------------------------------------------------------------------------------------------------
	/**
	 * Notify the push message to the user with a Status Bar style.
	 * @param context	: The context to be notified
	 * @param clazz 	: This class will be triggered when tapping the message
	 * @param smallIcon : The Icon to be shown on the Status Bar
	 * @param ticker	: The short title shown at the moment the alert is shown to the user
	 * @param title 	: The title of the Status Bar.
	 * @param body 		: The body of the Status Bar.
	 */

	public static void showStatusBar(Context context, Class<?> clazz, int smallIcon, String ticker, String title, String body)
	{
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Context mContext = context.getApplicationContext();

		Intent notificationIntent = new Intent(mContext, clazz);
		notificationIntent.putExtra("onClick", 0);
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so the
		// newest extras are the ones delivered.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		notificationManager.createNotificationChannel(new NotificationChannel("default", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(mContext, "default").setSmallIcon(smallIcon).setTicker(ticker)
				.setContentTitle(title).setContentText(body).setContentIntent(contentIntent).build();
		// The flags are assigned, not combined, so any other flags are cleared; the notification
		// goes away when tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Every notification uses ID 1, so a new push replaces the previous notification rather
		// than adding another.
		notificationManager.notify(1, notification);
	} // END showStatusBar


	//----------------------------------------------------------------------------------------------------------------------
	/**
	 * Notify the push message to the user with a Toast style.
	 * @param ctx : The context to be notified
	 * @param body : The body content of the Toast
	 */
	public static void showToast(Context ctx, String body)
	{
		Toast.makeText(ctx, body, Toast.LENGTH_SHORT).show();
	} // END showToast

} // END NotificationMessage
