package com.zenlelor.util.notification;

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

/**
 * Static helpers for showing a dialog, toast or status bar notification; the private constructor
 * keeps it from being instantiated.
 */
public class NotificationUtil {

	/**
	 * Notification kinds; SILENT is -1 so DIALOG, TOAST and STATUSBAR can count up from zero.
	 */
	class Type{
		public static final int SILENT 		= -1;
		public static final int DIALOG 		= 0;
		public static final int TOAST 		= 1;
		public static final int STATUSBAR 	= 2;
	}
	
	private NotificationUtil(){}
	
	/**
	 * Shows dialog to user with title and msg & OK button...
	 * 
	 * @param activity
	 * @param icon: resource ID of icon
	 * @param title
	 * @param msg
	 * @param listener use this param to receive callbacks for OK button
	 */
	public static void showOKDialog(Activity activity,int icon, String title, String msg, DialogInterface.OnClickListener listener){
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
		
		// The dialog can't be dismissed with Back or an outside tap, so the OK button is the only
		// way to close it.
		alertBuilder.setCancelable(false);
		
		/*
		 * Show button on  dialog
		 */
		if(listener != null){
			alertBuilder.setNeutralButton("OK", listener);
		}else{
			// With no listener given, OK only dismisses the dialog.
			alertBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		
		// Icon, title and view are set on the built dialog, not on the builder, so they take
		// effect just before show().
		AlertDialog dialog = alertBuilder.create();
		/*
		 * Show Icon, Title, Message etc on dialog
		 */
		if(icon != -1)
		dialog.setIcon(icon);
		dialog.setTitle(title);
		
		// The message goes in a centred TextView instead of setMessage so it is laid out
		// horizontally centred.
		TextView v = new TextView(activity);
		v.setText(msg);
		v.setGravity(Gravity.CENTER_HORIZONTAL);

		dialog.setView(v);
		dialog.show();
	}
	
	/**
	 * Shows dialog to user with title and msg & OK button...
	 * @param activity
	 * @param icon : resource ID of icon
	 * @param title
	 * @param msg
	 * @param closeActivityOnOk : if true, onClick of OK, activity will call finish()
	 */
	public static void showOKDialog(final Activity activity,int icon, String title, String msg, boolean closeActivityOnOk){
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
		
		// Not cancelable, so when closeActivityOnOk is true the user can't leave the dialog
		// without finishing the activity.
		alertBuilder.setCancelable(false);
		
		/*
		 * Show button on  dialog
		 */
		if(closeActivityOnOk){
			alertBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Finishing the activity also closes its dialog, so there is no separate
					// dismiss here.
					activity.finish();
				}
			});
		}else{
			alertBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		
		AlertDialog dialog = alertBuilder.create();
		/*
		 * Show Icon, Title, Message etc on dialog
		 */
		if(icon != -1)
		dialog.setIcon(icon);
		dialog.setTitle(title);
		
		TextView v = new TextView(activity);
		v.setText(msg);
		v.setGravity(Gravity.CENTER_HORIZONTAL);

		dialog.setView(v);
		dialog.show();
	}
	
	@SuppressWarnings("deprecation")
	public static void showStatusBar(Context context,Class<?> classActivateOnClick,int icon,String tickerMessage,String title,String msg){
		String ns = Context.NOTIFICATION_SERVICE;
		
		/*
		 * Get access to notification manager
		 */
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		
		/*
		 * This intent used to launch activity once user clicks on notification message
		 */
		Intent notificationIntent = new Intent(context.getApplicationContext(), classActivateOnClick);
		// Marks the launched activity as started from the notification.
		notificationIntent.putExtra("onClick", 0);
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0, so the newest
		// extras are always the ones delivered.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,	notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		mNotificationManager.createNotificationChannel(new NotificationChannel("default", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context.getApplicationContext(), "default").setSmallIcon(icon).setTicker(tickerMessage)
				.setContentTitle(title).setContentText(msg).setContentIntent(contentIntent).build();
		// Assigning replaces any earlier flags; the notification is removed once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Pass the Notification object to Notification Manager
		// 1 is the identifier
		mNotificationManager.notify(1, notification);
	}
	

	/**
	 * Show notification message in statusbar with default ticker message 
	 * @see #showStatusBar(Context, Class, int, String, String, String)
	 * @param context
	 * @param classActivateOnClick
	 * @param icon
	 * @param title
	 * @param msg
	 */
	public static void showStatusBar(Context context,Class<?> classActivateOnClick,int icon, String title,String msg){
		// Uses a fixed ticker text; every call shares notification id 1, so a new one replaces the
		// one shown.
		showStatusBar(context, classActivateOnClick,icon,"New Alert, Click me!",title,msg);
	}
	
	/**
	 * Shows toast on foreground
	 * @param context
	 * @param msg
	 */
	public static void showToast(Context context,String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
}
