/*
 * Fetches the GCM token on the IntentService worker thread and records it, along with any
 * differing stored token, in the shared data object. When the startRegistration extra is true, it
 * also sends the register event.
 */
package com.norvitra.nwutilitylib.PushNotifications;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import org.json.JSONException;
import org.json.JSONObject;

public class NwGCMRegistrationIntentService extends IntentService {

    private static final String TAG = "NwGCMRegIntentService";

    public NwGCMRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) 
    {

		try {
			Log.d(TAG, "NwGCMRegistrationIntentService 0");
			InstanceID instanceID = InstanceID.getInstance(this);
			// Needs the data object from NwGCMManager. If that is null, or any later step throws,
			// the exception is caught and only logged.
			String senderId = NwGCMManager.getGCMDataObject().getSenderId();
			Log.d(TAG, "GCM senderID: " + senderId);
			if(senderId.length() > 0)
			{
				String token = instanceID.getToken(senderId, "GCM", null);

				Log.d(TAG, "GCM Registration Token: " + token);

				String sOldToken = GetOldTokenFromFile();
				// The stored token comes from the settings file. Only a differing value is kept as
				// the old token, so an unchanged token sends no old_token.
				if (sOldToken != null && !token.equals(sOldToken)) {
					NwGCMManager.getGCMDataObject().setOldToken(sOldToken);
				}
				NwGCMManager.getGCMDataObject().setToken(token);
				if(intent.getBooleanExtra("startRegistration", false) == true)
				{
					NwGCMManager.StartRegistrationFlow();
				}
			}

		} catch (Exception e) {
			Log.d(TAG, "Failed to complete token refresh", e);
		}
	}

	private String GetOldTokenFromFile() {
		String ret = null;
		JSONObject obj = NwGCMManager.ReadNotificationsSettingsFile();

		if (obj != null && obj.has("token"))
		{
			try {
				ret = obj.getString("token");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
}
