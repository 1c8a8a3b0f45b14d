/*
 * Coordinates device registration for push messages and the reporting of opened messages, keeping
 * all state in static fields. setActivity must be called first, because Play Services checks,
 * service starts and the settings file all use the stored activity. initPushNotificationData
 * builds the data object and starts the registration service to fetch a token only. Init then sets
 * the user id and game data. If a token is already held it sends the register event at once;
 * otherwise it starts the service to fetch the token and send it. A JSON settings file in the
 * app's files directory keeps registration details, server address, game id and default icon ids.
 */
package com.norvitra.nwutilitylib.PushNotifications;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.norvitra.Utils.NwHttpConnection;
import com.norvitra.nwutilitylib.Notifications.NotificationsManager;
import com.norvitra.nwutilitylib.NwUtilityLib;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class NwGCMManager {

	private static final String TAG = "GCMManager";
	public static final String REGISTRATION_COMPLETE = "gcmRegistrationComplete";
	public static final String SENT_TOKEN_TO_SERVER = "gcmSentTokenToServer";
	public static final String GCM_TOKEN = "gcmToken";

	public static final String DEVICE_UDID = "deviceUDID";
	public static final String DEVICE_GMT = "deviceGMT";
	public static final String DEVICE_LANG = "deviceLang";
	public static final String NOTIFICATIONS_SETTINGS_FILE = "notifications_settings.dat";


	private static BroadcastReceiver sRegistrationBroadcastReceiver;
	private static NwGCMManager sharedInstance = null;
	/**
	 * The single shared registration data. It is null until initPushNotificationData or Init
	 * creates it, and the registration service reads it.
	 */
	private static NwGCMDataObject m_oGCMInfo = null;


	private static Activity s_Activity = null;



	/**
	 * Lazily creates the one instance. Every field and method is static, so the instance carries
	 * no state of its own.
	 */
	public static NwGCMManager sharedInstance()
	{
		if (sharedInstance == null)
		{
			sharedInstance = new NwGCMManager();
		}
		return sharedInstance;
	}

	public static void setActivity(Activity act) {
		s_Activity = act;
	}



	public static boolean CheckPlayServices()
	{
		boolean success = true;
		
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(s_Activity);
		// Any result other than SUCCESS returns false, whether or not the user could recover from
		// it; only the log line differs.
		if (resultCode != ConnectionResult.SUCCESS) {

			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.i(TAG, "This device is not supported --- isUserRecoverableError");
			} else {
				Log.i(TAG, "This device is not supported.");
			}
			success = false;
		}
		return success;
	}
	
	public static void initPushNotificationData(String sAddress, String sGameId, String sSenderID) 
	{
        m_oGCMInfo = new NwGCMDataObject(sAddress, sGameId, sSenderID);
		Intent intent = new Intent(s_Activity, NwGCMRegistrationIntentService.class);
        // false tells the service to fetch and store the token without sending the register event.
        intent.putExtra("startRegistration", false);
		s_Activity.startService(intent);
	}
	
	public static void Init(long userID, String sGameData)
	{
		if(s_Activity == null) {
			Log.e(TAG, "Main activity is null; Push notification service will not be started");
			return;
		}

		if(m_oGCMInfo == null) {
            // Built this way, the data object has no device name, version, language or timezone.
            // Server address and game id are whatever was last set on the static fields.
            m_oGCMInfo = new NwGCMDataObject();
        }

		m_oGCMInfo.setUserId(userID);
        m_oGCMInfo.setGameData(sGameData);

        if (CheckPlayServices())
        {
            // A token is held only after the registration service has run, so the register event
            // can be sent straight away.
            if (m_oGCMInfo.getToken() != null)
            {
                StartRegistrationFlow();
            }
            else
            {
                // Start IntentService to register this application with GCM.
                Intent intent = new Intent(s_Activity, NwGCMRegistrationIntentService.class);
                intent.putExtra("startRegistration", true);
                s_Activity.startService(intent);
            }
        }
	}
	
	public static void OnResume()
	{
		Log.d(TAG, "OnResume 1");
		if (CheckPlayServices())
		{
			Log.d(TAG, "OnResume 2");
			// Pairs with OnPause. Both are skipped when Play Services is unavailable.
			LocalBroadcastManager.getInstance(s_Activity).registerReceiver(sRegistrationBroadcastReceiver, new IntentFilter(REGISTRATION_COMPLETE));
		}
	}

	public static void OnPause()
	{
		Log.d(TAG, "OnPause 1");
		if (CheckPlayServices())
		{
			Log.d(TAG, "OnPause 2");
			LocalBroadcastManager.getInstance(s_Activity).unregisterReceiver(sRegistrationBroadcastReceiver);
		}
	}

	//==============================================================================================
	public static String getPushNotificationServerAddress() {
		String ret = null;
		JSONObject obj = ReadNotificationsSettingsFile();
		
		if (obj != null && obj.has("serverAddress"))
		{
			try {
				ret = obj.getString("serverAddress");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public static String getPushNotificationGameId() {
		String ret = null;

		JSONObject obj = ReadNotificationsSettingsFile();
		if (obj != null && obj.has("gameId"))
		{
			try {
				ret = obj.getString("gameId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public static NwGCMDataObject getGCMDataObject() {
		return m_oGCMInfo;
	}

	// intent service finished
	public static void StartRegistrationFlow()
	{
		SendRegisterEventToServer();
	}

	// Checks whether the saved settings differ from the current user or token
	private static boolean ShouldSendToServer()
	{

		// Returns true when there is no settings file, or the stored user_id (taken as -1 if
		// missing) differs from the current one, or an old token is set. A JSON error leads to
		// false.
		JSONObject obj = ReadNotificationsSettingsFile();
		if (obj != null)
		{
			try {
				long oldUserID = obj.has("user_id") ? obj.getLong("user_id") : -1;
				if ( oldUserID != m_oGCMInfo.getUserId()) return true;
				if (m_oGCMInfo.getOldToken() != null) return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Sends the register event built from the in-memory data object. It returns without sending if
	 * the data object, server address or game id is missing. It does not write the settings file;
	 * only WriteNotificationsSettingsFile does that.
	 */
	private static void SendRegisterEventToServer()
	{
		if(m_oGCMInfo == null) {
			Log.e(TAG, "SendRegisterEventToServer failed; Data is not set");
			return;
		}
		
		if(m_oGCMInfo.getServerAddress() == null || m_oGCMInfo.getGameId() == null) {
			Log.e(TAG, "Server address and game id cannot be null; Registration event for push notification service will not be sent to server");
			return;
		}
		
		String jsonStr = null;
		try 
		{
			JSONObject obj = new JSONObject();
			obj.put("token", m_oGCMInfo.getToken());
			obj.put("device_name", m_oGCMInfo.getDeviceName());
			obj.put("device_version", m_oGCMInfo.getDeviceVersion());
			obj.put("platform", m_oGCMInfo.getPlatform());
			obj.put("timezone", m_oGCMInfo.getTimeZone() != null ? m_oGCMInfo.getTimeZone() : "GMT");
			obj.put("user_id", m_oGCMInfo.getUserId());
			obj.put("lang", m_oGCMInfo.getLanguage());
            if(m_oGCMInfo.getGameData() != null) {
                obj.put("game_data", m_oGCMInfo.getGameData());
            }
		
			// old_token is present only when the registration service found a different token
			// stored in the settings file.
			if(m_oGCMInfo.getOldToken() != null) {
                obj.put("old_token", m_oGCMInfo.getOldToken());
            }
			jsonStr = obj.toString();
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		if(jsonStr == null) {
			Log.d(TAG,  "Could not create the request for sever; Push notifications register event will not be sent");
			return;
		}
		
		NwHttpConnection connection = new NwHttpConnection(m_oGCMInfo.getServerAddress(), NwUtilityLib.getDelegate());
		
		byte[] data = jsonStr.getBytes();
		if(data != null) {
			// The JSON body is POSTed to /register/<gameId> on the stored server address. An
			// IOException is only printed.
			String path = "/register/"+m_oGCMInfo.getGameId();
			try {
				connection.sendRequest(path, jsonStr, data.length, 10, "POST");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void sendOpenEventToServer(String notID)
	{
		// Server address and game id come from the settings file, not from the data object. An
		// open event can therefore be reported only after WriteNotificationsSettingsFile has
		// stored them. Each getter reads the file again.
		if(getPushNotificationGameId() == null || getPushNotificationServerAddress() == null) {
			Log.e(TAG, "Server Address and game id cannot be null;");
			return;
		}
		// notID must be a decimal long. Otherwise parseLong throws NumberFormatException, which is
		// not caught here.
		long notifyID = Long.parseLong(notID);
		//OPEN REQUEST
		JSONObject object = new JSONObject();
		try {
			object.put("mid", notifyID);
			String message = object.toString();
			Log.d(TAG, "sendOpenEventToServer: " + message);


			NwHttpConnection connection = new NwHttpConnection(
					getPushNotificationServerAddress(), NwUtilityLib.getDelegate());
			String path = "/open/" + getPushNotificationGameId();
			try {
				connection.sendRequest(path, message, message.getBytes().length,
						13,
						"POST");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Overwrites the settings file with the current data object plus server address, game id and
	 * any non-zero default icon ids. Requires setActivity and a built data object.
	 * GetOldTokenFromFile reads back the stored token, and ShouldSendToServer reads back the
	 * stored user_id.
	 */
	public static void WriteNotificationsSettingsFile()
	{
		try
		{
			JSONObject obj = new JSONObject();
			obj.put("token", m_oGCMInfo.getToken());
			obj.put("device_name", m_oGCMInfo.getDeviceName());
			obj.put("device_version", m_oGCMInfo.getDeviceVersion());
			obj.put("platform", m_oGCMInfo.getPlatform());
			obj.put("timezone", m_oGCMInfo.getTimeZone() != null ? m_oGCMInfo.getTimeZone() : "GMT");
			obj.put("user_id", m_oGCMInfo.getUserId());
			obj.put("lang", m_oGCMInfo.getLanguage());
            if(m_oGCMInfo.getGameData() != null) {
                obj.put("game_data", m_oGCMInfo.getGameData());
            }
			if(m_oGCMInfo.getOldToken() != null) {
                obj.put("old_token", m_oGCMInfo.getOldToken());
            }
			obj.put("serverAddress", m_oGCMInfo.getServerAddress());
			obj.put("gameId", m_oGCMInfo.getGameId());
			
			// Icon ids are written only when non-zero, so readers must check has() before
			// getInt().
			if(NotificationsManager.getDefaultSmallIconId() != 0)
			{
				obj.put("smallIconId", NotificationsManager.getDefaultSmallIconId());
			}
			
			if(NotificationsManager.getDefaultLargeIconId() != 0)
			{
				obj.put("largeIconId", NotificationsManager.getDefaultLargeIconId());
			}
			

			String jsonstring = obj.toString();
			
			File file = new File(s_Activity.getFilesDir(), NOTIFICATIONS_SETTINGS_FILE);
			
			FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			bufferedWriter.write(jsonstring);
			bufferedWriter.close();
		}
		catch(IOException e)
		{
			Log.e("Exception", "File write failed: " + e.toString());
		} catch (JSONException e) {
			Log.e("Exception", "Json could not be parsed " + e.toString());
		}
	}
	
	/**
	 * Reads the whole file into one string, joining lines without separators (the writer stores a
	 * single line), then parses it. A missing file, an I/O error or unparsable text, including an
	 * empty file, each yields null.
	 */
	public static JSONObject ReadNotificationsSettingsFile()
	{
		try
		{
			File file = new File(s_Activity.getFilesDir(), NOTIFICATIONS_SETTINGS_FILE);
			
			InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String line = "";
			String value = "";
			while((line = bufferedReader.readLine()) != null)
			{
				value+=line;
			}
			inputStream.close();
			
			return new JSONObject(value);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static void getExtraFromIntent(Intent intent)
	{
		// Only intents carrying the notification_mid extra set by NwGCMListenerService trigger an
		// open event. Null or other intents are ignored.
		if (intent != null && intent.hasExtra("notification_mid"))
		{
            final String notifID =  intent.getStringExtra("notification_mid");

			Log.d(TAG, "notif id: " + notifID);
			
			sendOpenEventToServer(notifID);
		}
    }
}
