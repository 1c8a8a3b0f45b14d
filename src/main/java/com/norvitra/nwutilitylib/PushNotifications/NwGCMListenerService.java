/*
 * Turns each incoming push message into a status-bar notification. onMessageReceived pulls the
 * title, text, icon names, sound name and message id from the data bundle and hands them to
 * sendNotification on a new thread. sendNotification finds the app's launcher activity and puts
 * the message id on the tap intent. It then picks a sound and icons, falling back to ids saved in
 * the settings file by NwGCMManager, and posts the notification under an id derived from the
 * message id.
 */
package com.norvitra.nwutilitylib.PushNotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class NwGCMListenerService extends GcmListenerService {

    private static final String TAG = "NwGCMListenerService";
    
    @Override
    public void onMessageReceived(String from, Bundle bundle) 
    {
    	final String message = bundle.containsKey("message") ? bundle.getString("message") : null;
    	// Read without a containsKey check. Bundle.getString returns null when the key is absent,
    	// and that later gives notification id 0.
    	final String mid = bundle.getString("mid");
    	 
    	final String title = bundle.containsKey("title") ? bundle.getString("title") : null;
    	
    	
    	final String smallIconName = bundle.containsKey("icon_small") ? bundle.getString("icon_small") : null;
    	final String largeIconName = bundle.containsKey("icon") ? bundle.getString("icon") : null;
    	final String soundName = bundle.containsKey("sound") ? bundle.getString("sound") : null;

        Log.d(TAG, "notifyID: " + mid);
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);
        Log.d(TAG, "Data: " + bundle.toString() + " ... ");
        // Looper.prepare gives this new thread a Looper before sendNotification runs on it.
        new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				sendNotification(title, message, smallIconName, largeIconName, soundName, mid);
			}
		}).start();
    }

	public int getIdentifier(final String name, final String defType)
	{
		return getResources().getIdentifier(name, defType, getPackageName());
	}

	final void sendNotification(String title, String message,
								String smallIconName, String largeIconName,
								String soundName, String notifyIDStr)
	{
		
    	String pszPackageName = getPackageName();
    	if (pszPackageName == null)
    	{
    		Log.e(TAG, "CreateUINotification - cannot get package name");
    		return;
    	}
        PackageManager pm = getPackageManager();
        if (pm == null)
        {
        	Log.e(TAG, "CreateUINotification - cannot get package name");
        	return;
        }
    	// The tap target is the launcher activity of this package. If the package has none, no
    	// notification is shown.
    	Intent mStartActivity = pm.getLaunchIntentForPackage(pszPackageName);
    	if (mStartActivity == null)
    	{
    		Log.e(TAG, "CreateUINotification - cannot get package name");
    		return;
    	}

    	String pszClassPath = mStartActivity.getComponent().getClassName();
    	if (pszClassPath == null)
    	{
    		Log.e(TAG, "CreateUINotification - cannot get package name");
    		return;
    	}
    	Class<?> classUwr = null;
    	try 
    	{
    		classUwr = Class.forName(pszClassPath);
    	} 
    	catch (ClassNotFoundException e) {
    		e.printStackTrace();
    		return;
    	}

    	Intent launchIntent = new Intent(this, classUwr);
    	// NwGCMManager.getExtraFromIntent reads this extra and reports the open event to the
    	// server.
    	launchIntent.putExtra("notification_mid", notifyIDStr);
		// If the launcher activity is already in the task, the activities above it are cleared and
		// it receives this intent.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Log.d("GCM", "MESAJ:    " + message);
		
		Uri soundUri = null;
		
		// Search sound in default raw folder
		if (soundName != null) {
			// getIdentifier returns 0 when no raw resource has this name, so an unknown sound name
			// falls through to the default notification sound.
			int soundID = getResources().getIdentifier(soundName, "raw", getPackageName());
			if (soundID != 0)
				soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + soundID);
		}
		if (soundUri == null) {
			// default sound
			soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		
		int defaultSmallIconId = 0;
		int defaultBigIconId = 0;
		
		if (smallIconName != null)
			defaultSmallIconId = getIdentifier(smallIconName, "drawable");
		
		if (largeIconName != null)
			defaultBigIconId = getIdentifier(largeIconName, "drawable");
		
		
		// The settings file is read only when at least one icon was not found by name. Each stored
		// id fills only a slot that is still 0, and a value that is not an int is ignored.
		if (defaultSmallIconId == 0 || defaultBigIconId == 0) {
			JSONObject obj = NwGCMManager.ReadNotificationsSettingsFile();
			
			if (obj != null) {
				Log.d(TAG, obj.toString());
				
				if (defaultSmallIconId == 0 && obj.has("smallIconId"))
				{
					try {
						defaultSmallIconId = obj.getInt("smallIconId");
					} catch (JSONException e) {
					}
				}
				
				if (defaultBigIconId == 0 && obj.has("largeIconId"))
				{
					try {
						defaultBigIconId = obj.getInt("largeIconId");
					} catch (JSONException e) {
					}
				}
			}
		}
		
		

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this)
        				.setContentText(message)
        				.setAutoCancel(true)
        				.setSound(soundUri)
						.setContentIntent(contentIntent);

        if (title != null)
			mNotifyBuilder.setContentTitle(title);
        
        if (defaultSmallIconId != 0)
		{
			mNotifyBuilder.setSmallIcon(defaultSmallIconId);
		}

		if (defaultBigIconId != 0) {
			Bitmap icon = BitmapFactory.decodeResource(this.getResources(), defaultBigIconId);
			mNotifyBuilder.setLargeIcon(icon);
		}
        
        
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        int notifyID = 0;
        if(notifyIDStr != null) {
            // The message id is reduced into int range: "4294967300" % 2147483647 gives 6. A null
            // id gives 0, so all such notifications share one id and each replaces the one before.
            // A non-numeric id makes parseLong throw on the worker thread.
            notifyID = (int)(Long.parseLong(notifyIDStr) % Integer.MAX_VALUE);
        }
		Notification noti = mNotifyBuilder.build();

		mNotificationManager.notify(notifyID, noti);
	}




}
