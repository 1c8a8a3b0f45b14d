/*
 * Static entry points for the HTTP layer. Initialize or ChangeServer sets the server address, and
 * each postHttpRequest reads it when it builds a fresh NwltHttpConnection. File downloads pass
 * through downloadFile to NwltDownloadFile. hasInternetConnection needs an Activity registered
 * first with initAppActivity.
 */
package com.vellafen.nwlthttp;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.vellafen.utils.NwltFileInfoData;

public class NwltHttpLib 
{
	public static final int DOWNLOAD_FILE = 100;
	private static NwltFileInfoData fileToDw = null;
	private static boolean downloadingFile = false;
	public static String pServerAddress;
	public static NwltHttpLib sharedInstance = null;
	private static Activity mAppActivity;

	public NwltHttpLib getSharedInstance()
	{
		return sharedInstance;
	}

	/**
	 * A null address returns false and leaves the earlier address and download state untouched.
	 */
	public static boolean Initialize(String serverAddress)
	{
		boolean isSucceed = false;

		if (serverAddress != null)
		{
			downloadingFile = false;
			fileToDw = null;
			pServerAddress = serverAddress;
			isSucceed = true;
		}	

		return isSucceed;
	}

	public static void ChangeServer(String newServerAddress)
	{
		pServerAddress = newServerAddress;
	}

	public static boolean postHttpRequest(String command, String jsonData, long jsonLength, int requestId)
	{
		boolean isRequestSuccess = false;
		// The address is read at call time, so ChangeServer affects only later requests.
		NwltHttpConnection pHttpConnection = new NwltHttpConnection(pServerAddress, requestId);

		isRequestSuccess = pHttpConnection.sendRequest(command, jsonData, jsonLength);

		return isRequestSuccess;
	}
	
	public static void initAppActivity(Activity appActivity) {
		mAppActivity = appActivity;
		
	}

	public static boolean hasInternetConnection()
	{
		boolean hasInternetConnection = false;

		// Without a registered Activity the check logs an error and reports no connection.
		if(mAppActivity == null)
		{
			Log.e("NwCGSLib", "null activity. Please call initAppActivity");
		}
		else
		{   
			 ConnectivityManager cm =
			        (ConnectivityManager)mAppActivity.getSystemService(mAppActivity.CONNECTIVITY_SERVICE);
			 
			 // No active network counts as offline; otherwise the network's isConnected decides.
			 NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			 if(activeNetwork==null){
				 hasInternetConnection = false;
			 }else{
				 hasInternetConnection = activeNetwork.isConnected();

			 }
		}
		return hasInternetConnection;
	}
	
	public static boolean downloadFile(NwltFileInfoData fileToDownload)
	{
		boolean isSucceed = false;
		
		// The download starts only while downloadingFile is false; when refused the method returns
		// false and fileToDw keeps its old value.
		if (downloadingFile == false)
		{
			isSucceed = true;
			fileToDw = fileToDownload;
			NwltDownloadFile.downloadFile(fileToDownload);
		}
		return isSucceed;
		
	}
	
	protected static Activity getAppActivity(){
		return mAppActivity;
	}
}
