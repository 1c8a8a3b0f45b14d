/*
 * Static entry point for the HTTP helper that keeps the server address and the app activity.
 * postHttpRequest builds a fresh NwHttpConnection per call, with the current address and the
 * caller's id. The activity registered through initAppActivity is needed by hasInternetConnection
 * and by the version code lookup in NwHttpConnection.
 */
package com.norvitra.httplib;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NwHttpLib {


	private static Activity mAppActivity = null;

	public static NwHttpLib sharedInstance;

	public static String pServerAddress;

	public NwHttpLib() {}

	public NwHttpLib getSharedInstance() {
		return sharedInstance;
	}

	/**
	 * Rejects a null address, while ChangeServer accepts any value, null included.
	 */
	public static boolean Initialize(String pServerAddress) {
		if (pServerAddress == null) {
			return false;
		}

		NwHttpLib.pServerAddress = pServerAddress;

		return true;
	}

	public static void ChangeServer(String pServerAddress) 	{

		NwHttpLib.pServerAddress = pServerAddress;
	}

	public static boolean postHttpRequest(String pSpecificUri, String pRequestParams, long aTimeOut, int pId) {

		NwHttpConnection httpConnection = null;

		boolean pSuccess = false;

		httpConnection = new NwHttpConnection(pServerAddress, pId);

		pSuccess = httpConnection.sendRequest(pSpecificUri, pRequestParams, aTimeOut);

		return pSuccess;
	}
	
	public static void initAppActivity(Activity activity) {
		mAppActivity = activity;
	}
	
	public static boolean hasInternetConnection() {
		if (mAppActivity == null) {
			Log.e("NwCGSLib", "null activity. Please call initAppActivity");
			return false;
		}
		
		ConnectivityManager connectivityManager = (ConnectivityManager)mAppActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
		// With no active network the result is false; otherwise it is whether that network is
		// connected.
		return (ni == null) ? false : ni.isConnected();
	}
	
	protected static Activity getAppActivity() {
		return mAppActivity;
	}
}
