/*
 * Posts a Notification delivered in a broadcast intent, then marks the saved entry with the same
 * id as launched in the notifications file. The intent carries the Notification as a parcelable
 * extra and its id as an int extra, and a missing id becomes 0. NotificationsManager is given this
 * receiver's context before its file is read. The file is rewritten at most once, for the first
 * entry whose id matches.
 */
package com.norvitra.Utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvitra.nwutilitylib.Notifications.NotificationsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPublisher extends BroadcastReceiver
{
	public static String NOTIFICATION_ID = "notification-id";
	public static String NOTIFICATION   = "notification";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		System.out.println("ScheduleNotif: received notification");

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = intent.getParcelableExtra(NOTIFICATION);

		int id = intent.getIntExtra(NOTIFICATION_ID, 0);

		if (notificationManager != null && notification != null)
		{
			notificationManager.notify(id, notification);
		}


		NotificationsManager.SetContext(context, null);

		String[] json_array_of_notifications = NotificationsManager.JReadNotificationsFromFile();
		if (json_array_of_notifications != null)
		{
			for (int i = 0 ; i < json_array_of_notifications.length ; i++)
			{
				try
				{
					JSONObject notification_json = new JSONObject(json_array_of_notifications[i]);
					// An entry that is not valid JSON, or has no int "id", throws JSONException
					// and is skipped by the empty catch, so the loop goes on to the next entry.
					if (notification_json.getInt("id") == id)
					{
						// The flag is stored as the string "true", not as a JSON boolean.
						notification_json.put("launched", "true");
						json_array_of_notifications[i] = notification_json.toString();
						NotificationsManager.DumpNotificationsToFile(json_array_of_notifications);
						return;
					}
				}
				catch (JSONException e) {}
			}
		}

	}
}
