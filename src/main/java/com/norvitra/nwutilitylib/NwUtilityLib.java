package com.norvitra.nwutilitylib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.norvitra.Utils.NotificationPublisher;
import com.norvitra.Utils.NwHttpConnection;
import com.norvitra.Utils.NwUtilityLibConstants;
import com.norvitra.nwutilitylib.Notifications.NotificationsManager;
import com.norvitra.nwutilitylib.PushNotifications.NwGCMManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facade over the notification, push, cloud and server helpers. All state is static, so every
 * instance and every caller share one activity, one delegate and one notification map.
 */
public class NwUtilityLib
{
	private final String TAG = "NwUtilityLib";
	/**
	 * Created lazily and without synchronization, so the first call should come from a single
	 * thread.
	 */
	private static NwUtilityLib sharedInstance = null;
	private static String mLanguageCode;
	private static String mBundleId;
	private static String mServerAddress;
	private static int mIconId = -1;
	private static int mNotificationCount = 0;
	private static NwUtilityLibDelegate mUtilityLibDelegate = null;
	private static NwGoogleCloud cloudInstance;
	private static Map<String, Integer> mMapNotification;
	static Activity mActivity;

	public NwUtilityLib()
	{
		// Each construction replaces the shared map, dropping every notifId recorded so far.
		mMapNotification = new HashMap<String, Integer>();
	}

	public static NwUtilityLib sharedInstance() 
	{
		if (sharedInstance == null) 
		{
			sharedInstance = new NwUtilityLib();
		}
		return sharedInstance;
	}

	/**
	 * Synchronized only while the reference is read. The map itself is a plain HashMap.
	 */
	public static synchronized Map<String, Integer> getMapNotification()
	{
		return mMapNotification;
	}

	/**
	 * Set the delegate object
	 *  
	 */
	public void SetDelegate(NwUtilityLibDelegate delegate)
	{
		mUtilityLibDelegate = delegate;
	}

	/**
	 * Set required environment parameters  
	 *
	 * bundleId = game's bundle id
	 * languageCode = the language code (ex. en, ru)
	 * serverAddress = the address of the server
	 */
	public void initEnvironmentParams(String bundleId, String languageCode, String serverAddress)
	{
		mLanguageCode = languageCode;
		mBundleId = bundleId;
		mServerAddress = serverAddress;
	}

	/**
	 * Set the activity used by the library and initialize the notifications
	 * 
	 *
	 */
	public void initAppContext(Activity activity, Bundle savedInstance)
	{
		// Must run before onCreate, the deprecated notification calls and the network and
		// installer checks, since they all read mActivity.
		mActivity = activity;
		NotificationsManager.SetContext(mActivity.getApplicationContext(), savedInstance);
		NwGCMManager.setActivity(activity);
		// Declared native, so the library that implements it must already be loaded or this throws
		// UnsatisfiedLinkError.
		nativeInit();
	}

	/**
	 * The icon that will be display on the status bar of the user device.
	 * 
	 * iconId = the ID of the icon. ex: R.drawable.ic_launcher
	 * If iconId is not set, local notifications will not work
	 */
	@Deprecated
	public void setNotificationIcon(int nIconId)
	{
		mIconId = nIconId;
	}

	/**
	 * Init the environment to receive GCM notifications
	 *
	 * @param GCMSenderId
	 * @param serverApiKey
	 * @param nSenderApiKey
	 */
	public void initPushNotificationData(String GCMSenderId, String serverApiKey, String nSenderApiKey)
	{
		NwGCMManager.initPushNotificationData(GCMSenderId, serverApiKey, nSenderApiKey);
	}

	/*
	 * This method give you the option to start push notification registration at Time
	 * 	@abTimeWhenToStart = when the registration should start
	 * 	@abSenderApiKey = the sender api key
	 */
	public void startPushNotificationRegistration(long abTimeWhenToStart, String abSenderApiKey)
	{
		NwGCMManager.Init(abTimeWhenToStart, abSenderApiKey);
	}

	/**
	 * Set the default icons to display the notifications
	 *
	 */
	public void setDefaultIconsForNotifications(int smallIconId, int largeIconId)
	{
		NotificationsManager.setDefaultLargeNotificationIcon(largeIconId);
		NotificationsManager.setDefaultSmallNotificationIcon(smallIconId);
	}

	/**
	 * Change the server address
	 *
	 * @param	serverAddress : the address of the server
	 */
	public void changeServerAddress(String serverAddress)
	{
		mServerAddress = serverAddress;
	}

	/**
	 * Returns the versionName property from AndroidManifest.xml
	 * Ex: 1.0.0
	 * 
	 */
	public String getVersionName()
	{
		String versionName = null;
		if (mActivity != null)
		{
			PackageInfo pInfo = null;
			try
			{
				pInfo = mActivity.getApplicationContext().getPackageManager().getPackageInfo(mActivity.getApplicationContext().getPackageName(), 0);
				versionName = pInfo.versionName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		return versionName;
	}

	/**
	 * Returns operating system version
	 * Ex: 5.1.1
	 * 
	 */
	public String getOsVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Connects to the server and checks if the user can retrieve a gift for the current day
	 *	@param userId = the identifier for the user
	 * 
	 * Delegate response: 
	 *	- void CheckGiftAvailableCallback(boolean isAvailable, int giftIcon, int giftId, NwUtilityLibError error);
	 *	@see NwUtilityLibDelegate.CheckGiftAvailableCallback
	 *
	 */
	public boolean CheckDailyGiftAvailable(String userId)
	{
		boolean success = false;

		// Check if the delegate object and userId are set
		if (mUtilityLibDelegate == null)
		{
			Log.e(TAG, "CheckDailyGiftAvailable: null delegate; call will be ignored");
		}
		else if (userId == null)
		{
			Log.e(TAG, "CheckDailyGiftAvailable: null userId; call will be ignored");
		}
		else
		{
			JSONObject jsonData = new JSONObject();

			try
			{
				// The op value 8 is sent both in the body and as the request argument below, and
				// stays paired with this path.
				jsonData.put("op", 8);
				jsonData.put("pid", userId);

				// Add common parameters to the JSON message
				jsonData = addCommonParameters(jsonData);

				final String params = jsonData.toString();

				// Send the http request
				NwHttpConnection httpConnection = new NwHttpConnection(mServerAddress, mUtilityLibDelegate);
				try
				{
					// The length is the byte count in the platform default charset. Non-ASCII
					// characters in userId make it larger than params.length().
					success = httpConnection.sendRequest("/Api/getAvailableGift"
							, params
							, params.getBytes().length
							, 8
							, "POST");
				}
				catch (IOException exception)
				{
					exception.printStackTrace();
				}

			}
			catch (JSONException exception)
			{
				exception.printStackTrace();
			}

		}

		return success;
	}

	/**
	 * Checks if the installed version of the app is the latest. This allows for force
	 * the update of the app via the official store
	 * 	@param platform = the store platform
	 * 
	 * Delegate response: 
	 *	- void CheckForceUpdateCallback(boolean force, String link, String title, String message, NwUtilityLibError error);
	 *	@see NwUtilityLibDelegate.CheckForceUpdateCallback
	 *
	 */
	public boolean CheckForceUpdate(NwUtilityLibConstants.NW_UTILITY_STORE platform)
	{
		boolean success = false;

		// Check if the delegate object is set
		if (mUtilityLibDelegate == null)
		{
			Log.e(TAG, "CheckForceUpdate: null delegate; call will be ignored");
		}
		else
		{
			JSONObject jsonData = new JSONObject();
			// The connection carries the delegate, which receives the result of the request.
			NwHttpConnection httpConnection = new NwHttpConnection(mServerAddress, mUtilityLibDelegate);

			try
			{  				
				// Fill the data of the request               
				jsonData.put("op", 24);
				// Put as the enum object itself, so the JSON value comes from that object's string
				// form.
				jsonData.put("platform", platform);

				jsonData = addCommonParameters(jsonData);

				// Send the http request
				try
				{
					// toString is called twice. Both calls yield the same text because nothing
					// changes jsonData in between.
					success = httpConnection.sendRequest("/Other/checkVersion"
							, jsonData.toString()
							, jsonData.toString().getBytes().length
							, 24
							, "POST");
				}
				catch (IOException exception)
				{
					exception.printStackTrace();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return success;
	}

	/**
	 * Appends the common objects to the JSON message
	 * 
	 */
	JSONObject addCommonParameters(JSONObject jsonData)
	{
		JSONObject jsonGameInSystem = new JSONObject();

		try
		{
			jsonData.put("appid", mBundleId);
			jsonData.put("lang", mLanguageCode);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			jsonData = null;
		}

		return jsonData;
	}

	/**
	 *	Schedule the local notifications.
	 *	@param notifications = an array containing the text for each of the notifications.
	 *	 
	 */
	public void ScheduleLocalNotif(String notifications[])
	{
		NotificationsManager.JScheduleNotifications(notifications);
	}

	/**
	 * Cancel all previously scheduled notifications.
	 * 
	 */
	public void CancelLocalNotif()
	{
		NotificationsManager.CancelAllSystemNotifications();
	}

	/**
	 * Schedule a local notification on the device. Each notification has an id, which allows reference it 
	 * in some actions (ex: cancel).
	 * 
	 *	@param notifId = a textId to identify the notification. It can be generated by appending a number to a word.
	 *	Ex: lives1, lives2, shop52
	 *	@param delayInSeconds = after how many seconds should appear
	 *	@param titleParam = the title of the notification
	 *	@param messageParam = the main content of the notification
	 *
	 */
	@Deprecated
	public void ScheduleLocalNotif(String notifId, int delayInSeconds, String titleParam, String messageParam)
	{
		// Check that the necessary objects are initialized
		if (mActivity == null)
		{
			Log.e(TAG, "ScheduleNotif: null activity; call will be ignored");
		} 
		else if (titleParam == null)
		{
			Log.e(TAG, "ScheduleNotif: null titleParam; call will be ignored");
		}
		else if (messageParam == null)
		{
			Log.e(TAG, "ScheduleNotif: null messageParam; call will be ignored");
		}
		else
		{
			Context applicationContext = mActivity.getApplicationContext();
			if (applicationContext == null)
			{
				Log.e(TAG, "ScheduleNotif: null appContext; call will be ignored");
			}
			else
			{
				// Change the notification count used as a reference for unique
				if (mMapNotification.isEmpty() == true)
				{
					mNotificationCount = 0;
					mMapNotification.put(notifId, mNotificationCount);
				}
				else
				{
					do
					{
						mNotificationCount++;
					}
					while (mMapNotification.containsValue(mNotificationCount));
					mMapNotification.put(notifId, mNotificationCount);
				}

				// Create the notification builder using the real title and body of the message
				((NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
						new NotificationChannel("default", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
				Notification.Builder notificationBuilder = new Notification.Builder(applicationContext, "default");
				notificationBuilder.setContentTitle(titleParam);
				notificationBuilder.setContentText(messageParam);

				notificationBuilder.setAutoCancel(true);

				// Create the intent of the notification and assign this to a wrapping pending intent
				Intent notificationIntent = new Intent(applicationContext, mActivity.getClass());
				// Every notification uses request code 0 here, so all of them share one content
				// PendingIntent that reopens the activity.
				PendingIntent contentIntent = PendingIntent.getActivity(applicationContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				notificationBuilder.setContentIntent(contentIntent);

				// The id was already stored in the map before this check, so a missing icon still
				// consumes a number.
				if (mIconId == -1)
				{
					Log.e(TAG, "ScheduleNotif: iconId not set; Please call setNotificationIcon(int nIconId);  call will be ignored");
				}
				else
				{
					notificationBuilder.setSmallIcon(mIconId);

					Notification notification = null;

					// Notification.Builder.build() only exists from API 16. Older versions need
					// the deprecated getNotification().
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
					{
						notification = notificationBuilder.getNotification();
					}
					else
					{
						notification = notificationBuilder.build();
					}

					// Replaces all other flags with auto-cancel only.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					// Set the notification into an intent
					Intent notificationPublisherIntent = new Intent(applicationContext, NotificationPublisher.class);
					notificationPublisherIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, mNotificationCount);
					notificationPublisherIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
					// The request code must match the one CancelLocalNotif later looks up, or the
					// alarm cannot be cancelled.
					PendingIntent notificationPublisherPendingIntent = PendingIntent.getBroadcast(applicationContext, mNotificationCount, notificationPublisherIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

					// Schecule the new notification
					long deltaTime = delayInSeconds * 1000L;
					// Elapsed realtime counts through sleep and ignores wall-clock changes. The
					// WAKEUP type wakes the device when the alarm fires.
					long futureInMillis = SystemClock.elapsedRealtime() + deltaTime;
					AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
					alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, notificationPublisherPendingIntent);
				}
			}
		}
	}

	/**
	 *	Allows cancelling a scheduled notification
	 *	@param notifId = the identifier for the notification that should be canceled. This is the same that 
	 *	was used when calling ScheduleLocalNotif
	 *
	 */
	@Deprecated
	public void CancelLocalNotif(final String notifId)
	{
		// Check if queue for notification IDs is null or empty
		if (mMapNotification == null)
		{
			Log.e(TAG, "CancelLocalNotif: notifications queue is empty; call will be ignored");
		}
		else if (mMapNotification.isEmpty() == true)
		{
			Log.e(TAG, "CancelLocalNotif: notifications queue is empty; call will be ignored");
		}
		else if (mMapNotification.containsKey(notifId) == false)
		{
			Log.e(TAG, "CancelLocalNotif: the requested notification was not scheduled; call will be ignored");
		}
		else
		{
			// The cancel runs later on the UI thread, so the map is read again there instead of
			// relying on the checks above.
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (getMapNotification() != null && getMapNotification().containsKey(notifId))
					{
						int notificationId = getMapNotification().get(notifId);

						// Get a pending intent used for the notification
						Context applicationContext = mActivity.getApplicationContext();
						Intent myIntent = new Intent(applicationContext, NotificationPublisher.class);
						// Intent matching ignores extras, so an Intent with the same component and
						// request code finds the scheduling PendingIntent without its notification
						// extras.
						PendingIntent pendingIntent = PendingIntent.getBroadcast(applicationContext, notificationId, myIntent, PendingIntent.FLAG_IMMUTABLE);

						AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
						alarmManager.cancel(pendingIntent);

						// Remove the notification from the list
						getMapNotification().remove(notifId);
					}
				}
			});
		}
	}

	/**
	 * Opens a link to the store page, so the user can rate the app.
	 * @param marketApplicationID = the package name of the app on the store
	 * ( ex: com.mygame.MyGame)
	 * 
	 */
	public void RateMe(String marketApplicationID)
	{
		// Needs initAppContext first, because mActivity is read without a null check.
		Context applicationContext = mActivity.getApplicationContext();

		try
		{
			// Try opening the rate me popup
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + marketApplicationID));
			// Required because the start comes from the application context, not from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			applicationContext.startActivity(intent);
		}
		catch (ActivityNotFoundException anfe)
		{
			// Try to load the URL manually
			Intent webIntent = new Intent(
					Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + marketApplicationID)
					);
			webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			applicationContext.startActivity(webIntent);
		}
	}

	/*
	 *	Checks for active network connection(wireless or carrier signal)
	 *  
	 *	@return true if the device is connected to the Internet.
	 */
	public boolean hasInternetConnection()
	{	
		System.out.println("java hasInternetConnection");

		// If there is no activity, it's not possible to check the network
		if (mActivity == null)
		{
			// Logs the error and returns false, as we don't have any information about the network
			Log.e(TAG, "null activity. Please call initAppActivity");

			return false;
		}

		// getActiveNetworkInfo returns null when no network is active. That case counts as not
		// connected.
		ConnectivityManager myConnectivityManager = (ConnectivityManager) mActivity.getSystemService(Activity.CONNECTIVITY_SERVICE);

		// Check for network connections
		boolean serviceAvailableToResponse = false;
		NetworkInfo activeNetwork = myConnectivityManager.getActiveNetworkInfo();
		if (activeNetwork != null)
		{
			serviceAvailableToResponse = activeNetwork.isConnected();
		}

		return serviceAvailableToResponse;
	}

	//NwGoogleCloud methods

	/**
	 *
	 * This method provides functionality for saving to the google cloud.
	 *
	 * @param filename
	 * @param fileData
	 * @return success status
	 */
	public boolean WriteFileToCloud(String filename, byte[] fileData, int length)
	{
		boolean success = false;

		// The size is checked first, so oversized data is rejected before login state or the cloud
		// instance is examined.
		if (length > 25165824)
		{
			Log.e(TAG, "Data is limited to 3 MB!");
		}
		else if (filename == null)
		{
			Log.e(TAG, "Filename cannot be null");
		}
		else if (NwGoogleCloud.sharedInstance().isLoggedInToGoogle() == false)
		{
			Log.e(TAG, "User is not logged in");
		}
		else if (cloudInstance == null)
		{
			Log.e(TAG, "Please call NwUtilityLib.OnCreate first!");
		}
		else
		{        		
			// Success only means the write was handed to the cloud instance, not that it finished.
			cloudInstance.WriteFile(filename, fileData);
			success = true;
		}

		return success;
	}

	/**
	 *
	 * This method connects to the google cloud and reads the contents of file into a byte buffer
	 *
	 * @param filename
	 * @return success status
	 */
	public boolean ReadDataFromCloud(String filename)
	{
		boolean success = false;

		if (cloudInstance == null)
		{
			Log.e(TAG, "Please call NwUtilityLib.OnCreate first!");
		}
		else if (filename == null)
		{
			Log.e(TAG, "Filename cannot be null");
		}
		else if (NwGoogleCloud.sharedInstance().isLoggedInToGoogle() == false)
		{
			Log.e(TAG, "User is not logged in");
		}
		else
		{
			// Initiate the read operation from the google cloud
			cloudInstance.readData(filename);
			success = true;
		}

		return success;
	}

	/**
	 *
	 * This method checks if a device is rooted or not
	 *
	 * @return a boolean whether or not the device is rooted
	 */
	public boolean isDeviceRooted()
	{
        boolean result = false;
		String buildTags = Build.TAGS;

		// The test-keys build tag means the firmware was signed with non-release keys.
		if ((buildTags != null) && buildTags.contains("test-keys"))
		{
			result = true;
		}
		else
		{
			String[] lookup =
				{ "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su"
					, "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su"
					, "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su" };
			// Stops at the first path that exists.
			for (String location : lookup)
			{
				if (new File(location).exists())
				{
					result = true;
					break;
				}
			}
			
			if (result == false)
			{
				Process p = null;
				try
				{
					// Any output line from which means su is on the path. A missing binary or a
					// failed exec throws, and the empty catch leaves the result false.
					p = Runtime.getRuntime().exec(new String[]
						{ "/system/xbin/which", "su" });
					BufferedReader in = new BufferedReader(
							new InputStreamReader(p.getInputStream()));

					if (in.readLine() != null)
					{
						result = true;
					}
				}
				catch (Throwable t)
				{
				}
				finally
				{
					// Destroying the process releases it even if reading its output threw.
					if (p != null)
						p.destroy();
				}
			}
		}

		return result;
	}

	/**
	 *
	 * This method checks if the installer app is GP
	 *
	 * @return a boolean whether or not the source is Play Store
	 */
	public boolean isAppInstalledFromPlayStore()
	{
		boolean result = false;

		if (mActivity == null)
		{
			Log.e(TAG, "Null main activity! Cannot check the source of the download");
		}
		else
		{
			PackageManager packageManager = mActivity.getPackageManager();
			if (packageManager == null)
			{
				Log.e(TAG, "Null package manager! Cannot check the source of the download");
			}
			else
			{
				String installerPackageName = packageManager.getInstallerPackageName(mActivity.getPackageName());
				// com.android.vending is the installer package name of the Play Store. Sideloaded
				// apps report null.
				if ((installerPackageName != null)&&(installerPackageName.equals("com.android.vending")))
				{
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 *
	 * This method returns the application source
	 *
	 * @return the package name of the installer, or null if it is unknown
	 */
	public String getApplicationSource()
	{
		String installerPackageName = null;
		
		if (mActivity == null)
		{
			Log.e(TAG, "Null main activity! Cannot check the source of the download");
		}
		else
		{
			PackageManager packageManager = mActivity.getPackageManager();
			if (packageManager == null)
			{
				Log.e(TAG, "Null package manager! Cannot check the source of the download");
			}
			else
			{
				// Null when the installer is unknown, for example with sideloaded apps.
				installerPackageName = packageManager.getInstallerPackageName(mActivity.getPackageName());
			}
		}

		return installerPackageName;
	}

	public static native void nativeInit();

	/********************************LifeCycle callbacks**************************************************/

	public static void onCreate(Bundle savedInstanceState)
	{
		// The cloud is created only once and reuses mActivity and the delegate, so initAppContext
		// and SetDelegate must come first.
		if (cloudInstance == null)
		{
			// created just when we want it. first check.
			NwGoogleCloud.initCloud(mActivity, mUtilityLibDelegate);

			cloudInstance = NwGoogleCloud.sharedInstance();
		}

		cloudInstance.onCreate(savedInstanceState);
	}

	public static void onResume()
	{
		if (mActivity != null)
		{
			NotificationManager nm = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null)
			{
				// All notifications posted by the app are cleared and the id counter starts again
				// from zero.
				mNotificationCount = 0;
				nm.cancelAll();
			}
		}
	}

	public void signInToGoogle()
	{
		if (cloudInstance == null)
		{
			Log.e(TAG, "Please call NwUtilityLib.OnCreate first!");
		}
		else
		{
			cloudInstance.signIn();
		}
	}

	public static NwUtilityLibDelegate getDelegate()
	{
		return mUtilityLibDelegate;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (cloudInstance != null)
		{
			cloudInstance.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void GetExtraFromIntent(Intent i)
	{
		NwGCMManager.getExtraFromIntent(i);
	}

	public boolean IsIpAddressValid(String ipAddr)
	{
		boolean bReturnValue = false;

		if (ipAddr == null)
			return bReturnValue;

		// Splits on a literal dot. "1.2.3." drops the trailing empty part and has 3 parts.
		// "1..2.3" has an empty part that fails parsing. Both are rejected.
		List<String> list = new ArrayList<String>(Arrays.asList(ipAddr.split("\\.")));

		if (list.size() == 4)
		{
			for (int i = 0; i < list.size(); i++)
			{
				int ip;
				try
				{
					// parseInt also accepts a leading sign, so "+1" and "-0" pass as parts.
					ip = Integer.parseInt(list.get(i));
				}
				catch (NumberFormatException e)
				{
					return bReturnValue;
				}

				if (ip < 0 || ip > 255)
				{
					return bReturnValue;
				}
			}

			bReturnValue = true;
		}

		return bReturnValue;
	}
}
