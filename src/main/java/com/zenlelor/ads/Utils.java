package com.zenlelor.ads;

import android.content.Context;
import android.net.ConnectivityManager;

public class Utils {
	/** True when the device has an active network. */
	public static boolean isNetworkAvailable(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
	}
}
