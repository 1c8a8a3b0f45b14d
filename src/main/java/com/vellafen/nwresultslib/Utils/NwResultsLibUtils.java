/*
 * Reports whether the device has a connected active network, using the activity's
 * ConnectivityManager.
 */
package com.vellafen.nwresultslib.Utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NwResultsLibUtils {

    public static boolean hasInternetConnection(Activity activity)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network yields null, which counts as offline.
        if ( networkInfo == null ) return false;
        return networkInfo.isConnected();
    }

}
