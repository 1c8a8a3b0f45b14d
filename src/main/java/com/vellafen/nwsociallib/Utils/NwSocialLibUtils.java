/*
 * Reports whether the activity's ConnectivityManager has an active network that is connected. The
 * caller needs the ACCESS_NETWORK_STATE permission for this query.
 */
package com.vellafen.nwsociallib.Utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NwSocialLibUtils 
{
	public static boolean hasInternetConnection(Activity appActivity) {
		boolean hasConnection = false;
		ConnectivityManager cm = (ConnectivityManager) appActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNet = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, and this counts as
		// no connection.
		if (activeNet == null) {
			hasConnection = false;
		} else {
			hasConnection = activeNet.isConnected();
		}
		return hasConnection;
		
	}
}
