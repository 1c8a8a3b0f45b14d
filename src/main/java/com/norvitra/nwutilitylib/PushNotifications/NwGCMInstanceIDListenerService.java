/*
 * When the instance ID token is refreshed, this starts the registration service without the
 * startRegistration extra. The new token is fetched and stored in the data object but is not sent
 * to the server.
 */
package com.norvitra.nwutilitylib.PushNotifications;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class NwGCMInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "NwGCMInstanceIDListenerService";

    @Override
    public void onTokenRefresh() 
    {
    	Log.d(TAG, "onTokenRefresh ");
        Intent intent = new Intent(this, NwGCMRegistrationIntentService.class);
        startService(intent);
    }

}
