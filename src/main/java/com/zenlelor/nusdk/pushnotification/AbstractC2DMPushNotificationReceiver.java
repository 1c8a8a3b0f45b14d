package com.zenlelor.nusdk.pushnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;

import com.zenlelor.nusdk.core.NuCallBack;
import com.zenlelor.nusdk.core.NuCore;
import com.zenlelor.util.JSONMessagePayload;
import com.zenlelor.util.log.UtilLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base IntentService for C2DM intents. The static wake lock is acquired in runIntentInService and
 * released at the end of onHandleIntent, so each delivered intent is expected to come through
 * runIntentInService first.
 */
public abstract class AbstractC2DMPushNotificationReceiver extends IntentService {
	// ALERTS CONSTANTS
	public static final int ALERT_FAILED = -1;
	public static final int ALERT_DIALOG = 0;
	public static final int ALERT_TOAST = 1;
	public static final int ALERT_STATUSBAR = 2;
	public static final int ALERT_SILENT = 999;

	// DIALOG BUTTON TWO TYPE CONSTANTS
	public static final int BTN_CLOSE = 0;
	public static final int BTN_CLOSE_AND_VIEW = 1;

	/** The APP package info, set by init(). */
	protected static String MAIN_PACKAGE, MAIN_ACTIVITY;

	private static final String PROCESS_WAKELOCK_KEY_ROOT = "namco.wireless.push.MessageProcWakeLock";
	/**
	 * Incremented once per received message; appended to the per-message wake lock tag so each
	 * message gets its own lock name.
	 */
	private static int iMessageCount = 0;

	/** Constants used by the Google C2DM infrastructure. */
	public static final String ERR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	public static final String ERR_ACCOUNT_MISSING = "ACCOUNT_MISSING";
	public static final String ERR_AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED";
	public static final String ERR_TOO_MANY_REGISTRATIONS = "TOO_MANY_REGISTRATIONS";
	public static final String ERR_INVALID_SENDER = "INVALID_SENDER";
	public static final String ERR_PHONE_REGISTRATION_ERROR = "PHONE_REGISTRATION_ERROR";
	public static final String ERR_INVALID_PARAMETERS = "INVALID_PARAMETERS";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	private static final String C2DM_RETRY = "com.google.android.c2dm.intent.RETRY";
	private static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";
	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";

	/** The push sender id */
	protected static String SENDER_ID = "push-sender@mail.example";

  	protected static Context m_mainActivity = null;

	private static final String TAG = "C2DM_REGID";

	/** Enables or disables push notifications */
	public static boolean bEnablePush = true; // Enabled by default

	/** Campaign ID from Push Notification Message */
	private static int nCampaignId = 0;

	/** Wakelock */
	private static PowerManager.WakeLock mWakeLock;
	private static final String WAKELOCK_KEY = "namco.wireless.push.C2DMWakeLock";

	static boolean m_bPushNotificationOneButton = false;

	/**
	 * A null activity reports an Initialize error and returns, leaving MAIN_PACKAGE, MAIN_ACTIVITY
	 * and m_mainActivity unchanged.
	 */
	public static void init(Activity mainActivity)
	{
		// If the Activity passed as an argument is null, raise an initialize push error
		if(mainActivity == null) {
			NuCore.notifyErrorListener(new PushNotificationErrors.Initialize("AbstractC2DMPushNotificationReceiver.init: Passed Activity is null."));
			return;
		}

		m_mainActivity	  = mainActivity;
		MAIN_PACKAGE	  = m_mainActivity.getPackageName();
		// The activity name is stored with a leading dot, so a class named MainActivity gives
		// ".MainActivity".
		MAIN_ACTIVITY 	=  "." + m_mainActivity.getClass().getSimpleName();
	}

	/**
	 * Defines if the Dialog Push Notification has one button only.
	 **/
	public static void setOneButtonPush(boolean bValue)
	{
		m_bPushNotificationOneButton = bValue;
	}

	public static boolean oneButtonPush()
	{
		return m_bPushNotificationOneButton;
	}
	//----------------------------------------------------------------------------------------------------------------------

	/** Main Constructor **/
	public AbstractC2DMPushNotificationReceiver(String name, String mainPackage, String mainActivity) {
		// The constructor writes the static mMainPackage and mMainActivity, so the most recently
		// created instance decides what the static getters return.
		super(name);
		mMainPackage = mainPackage;
		mMainActivity = mainActivity;
	}

	//----------------------------------------------------------------------------------------------------------------------
	/** Campaign ID getter */
	public static int getCampaignId() {
		return nCampaignId;
	}

	//----------------------------------------------------------------------------------------------------------------------
	/** Campaign ID setter */
	public static void setCampaignId(int value) {
		nCampaignId = value;
	}

	//----------------------------------------------------------------------------------------------------------------------
	/** The MAIN package info from Push Receiver implementation. */
	private static String mMainPackage;

	/** Main Package getter */
	public static String getMainPackage() {
		return mMainPackage;
	}

	//----------------------------------------------------------------------------------------------------------------------
	/** The MAIN activity info from Push Receiver implementation. */
	private static String mMainActivity;

	/** Main Activity Getter */
	public static String getMainActivity() {
		return mMainActivity;
	}

	//----------------------------------------------------------------------------------------------------------------------
	/** Sender ID getter */
	public static String getSenderID() {
		return SENDER_ID;
	}

	//----------------------------------------------------------------------------------------------------------------------
	/**
	 * Called when a cloud message has been received. It parses the JSON payload and hands it
	 * to the implementation on a separate thread while holding a wake lock.
	 *
	 * @param context Intent's context
	 * @param intent Message intent
	 */
	private void onMessage(Context context, Intent intent) {
		UtilLog.d(TAG, "onMessage() called");
		// Counted before the extras check, so messages without extras still advance the wake lock
		// tag suffix.
		iMessageCount++;
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// The payload is read from the "testdata" extra; a message without that extra is
			// ignored.
			String jsonString = (String)extras.get("testdata");
			if (jsonString == null)
				return;
			try {
				// Localized strings are loaded before parseJSONMessage, which may need them.
				if (!NuCore.isNUStringsLoaded())
					NuCore.initNUStrings(context);

				// Malformed JSON goes to the JSONException handler below, so no wake lock is taken
				// and the implementation is not called.
				final JSONObject oJSON = new JSONObject(jsonString);
				UtilLog.d(TAG, "onMessage> " + jsonString);

				PushLauncherUtils.parseJSONMessage(context, oJSON);

				final PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
				// This lock is separate from the service-wide one, because onHandleIntent releases
				// that one as soon as this method returns, while the worker thread is still
				// running.
				final PowerManager.WakeLock wakeLock =
					pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, PROCESS_WAKELOCK_KEY_ROOT + iMessageCount);
				wakeLock.acquire();

				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						onProcessCustomPayloadToImplement(new JSONMessagePayload(oJSON));
						// The release is not in a finally block, so an exception thrown by the
						// implementation leaves this lock held.
						wakeLock.release();
					}
				});
				thread.setName("C2DMPushNotificationReceiver-procWakeLockThread");
				thread.start();
			} catch (JSONException e) {
				UtilLog.d(TAG, "parseJSONMessage> EXCEPTION: " + e.getMessage());
			}
		}
	}

	//----------------------------------------------------------------------------------------------------------------------
	  /**
     * Called with the payload of a received cloud message.
     *
     * @param payload the message payload
     */
    protected abstract void onProcessCustomPayloadToImplement(JSONMessagePayload payload);

	//----------------------------------------------------------------------------------------------------------------------
    protected abstract void registerWithServerToImplement(Context context, String registrationId);
	//----------------------------------------------------------------------------------------------------------------------
    protected abstract void unregisterWithServerToImplement(Context context, String registrationId);

	//----------------------------------------------------------------------------------------------------------------------
	/**
	 * Called on registration error. This is called in the context of a Service - no dialog or UI.
	 */
	private void onRegisterFailure(Context context, String error) {
		// Broadcasts a UI update after the registration failed
		context.sendBroadcast(new Intent("com.google.ctp.UPDATE_UI"));
	}

	//----------------------------------------------------------------------------------------------------------------------
	/**
	 * Called when the device has been registered for Google Cloud Messaging notifications.
	 *
	 * @param context the Context
	 * @param registrationId the registration ID used to identify the device and application
	 */
	private void onRegisterSuccess(Context context, String registrationId) {
		registerWithServerToImplement(context, registrationId);
	}

	//----------------------------------------------------------------------------------------------------------------------
	/**
	 * Called when the device has been unregistered.
	 * @param context the Context
	 */
	private void onUnregistered(Context context) {
		// The ID is cleared only after the implementation has unregistered it with the server.
		String registrationId = C2DMessaging.getRegistrationId(context);
		unregisterWithServerToImplement(context, registrationId);
		C2DMessaging.clearRegistrationId(context);
	}

	//----------------------------------------------------------------------------------------------------------------------
	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		// getAction() is dereferenced directly, so an intent without an action throws before the
		// wake lock release below.
		if (intent.getAction().equals(REGISTRATION_CALLBACK_INTENT)) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals(C2DM_INTENT)) {
			onMessage(context, intent);
		} else if (intent.getAction().equals(C2DM_RETRY)) {
			// A RETRY alarm simply starts a new registration attempt.
			register(context);
		}

		// Release the power lock, so the phone can go to sleep.
		mWakeLock.release();
	}

	//----------------------------------------------------------------------------------------------------------------------
	public static void runIntentInService(Context context, Intent intent) {
		// The lock is created once and shared by all intents; each call adds another acquire,
		// which is balanced by one release per handled intent.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
		}
		mWakeLock.acquire();

		// Start the service
		intent.setClassName(context, PushNotificationReceiver.class.getName());
		context.startService(intent);
	}

	//----------------------------------------------------------------------------------------------------------------------
	private void handleRegistration(final Context context, Intent intent) {
		String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(EXTRA_ERROR);
		String removed = intent.getStringExtra(EXTRA_UNREGISTERED);

		UtilLog.d(TAG, "dmControl: registrationId = " + registrationId + ", error = " + error + ", removed = " + removed);

		// Checked in this order: unregistered first, then error, then success. An intent that
		// carries both "unregistered" and "error" is treated only as an unregistration.
		if (removed != null) {
			onUnregistered(context);
		} else if (error != null) {
			C2DMessaging.clearRegistrationId(context);
			UtilLog.e(TAG, "Registration error " + error);
			onRegisterFailure(context, error);
			// Registration failed
			if (ERR_SERVICE_NOT_AVAILABLE.equals(error)) {
				// Only SERVICE_NOT_AVAILABLE schedules a retry; every other error code only clears
				// the ID and broadcasts the UI update.
				long backoff = C2DMessaging.getBackoff(context);
				UtilLog.d(TAG, "Scheduling registration retry, backoff = " + backoff);
				Intent retryIntent = new Intent(C2DM_RETRY);
				retryIntent.setPackage(context.getPackageName());
				PendingIntent retryPIntent = PendingIntent.getBroadcast(context, 0, retryIntent, PendingIntent.FLAG_IMMUTABLE);

				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// ELAPSED_REALTIME does not wake the device, so a retry that comes due while the
				// device sleeps fires on the next wake.
				am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + backoff, retryPIntent);

				// Next retry should wait longer.
				backoff *= 2;
				C2DMessaging.setBackoff(context, backoff);
			}
		} else {
			try {
				// Always false, so the IOException handler below can never run.
				if (false) {
					throw new IOException();
				}
				C2DMessaging.setRegistrationId(context, registrationId);
				onRegisterSuccess(context, registrationId);
			} catch (IOException ex) {
				UtilLog.e(TAG, "Registration error " + ex.getMessage());
			}
		}
	}

	//----------------------------------------------------------------------------------------------------------------------
  	/**
  	 * Sets the Push Notification callback.
  	 */
  	public static void setPushCallback(NuCallBack nuCallBack) {
  		NuCore.setPushCallback(nuCallBack);
  	}

	//----------------------------------------------------------------------------------------------------------------------
	/**
	 * Initiate c2d messaging registration for the current application
	 */
	public static void register(final Context context) {

		// Registration runs on a background thread because it polls until the core is initialised.
		new Thread(){
			@Override
			public void run()
			{
				// Waits until the core is initialized
				while(!NuCore.isInitSuccessfull()){
					try {
						Thread.sleep(3000);
					} catch (Exception e) {
					}
				}
				if (Build.VERSION.SDK_INT >= 8) {	// Android.os.Build.VERSION_CODES.FROYO
					UtilLog.d(TAG, "public static void register(final Context context)");
					Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
					registrationIntent.setPackage("com.google.android.gsf");
					// The "app" extra is a PendingIntent, so the platform can tell which
					// application is making the request.
					registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
					registrationIntent.putExtra("sender", SENDER_ID);
					context.startService(registrationIntent);
				}
			}
		}.start();
	}

	//----------------------------------------------------------------------------------------------------------------------
	public static void unregister(Context context) {
		// Unlike register, this does not wait for the core: if it is not initialised yet, the call
		// does nothing.
		if(NuCore.isInitSuccessfull()) {
			if (Build.VERSION.SDK_INT >= 8) {	// Android.os.Build.VERSION_CODES.FROYO
				Intent regIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
				regIntent.setPackage("com.google.android.gsf");
				regIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
				context.startService(regIntent);
			}
		}
	}

	//----------------------------------------------------------------------------------------------------------------------
	/**
	 * Allow to change the push notification sender id
	 */
	public static void changePushSenderID(String senderId){
		SENDER_ID = senderId;
	}
}//END AbstractC2DMPushNotificationReceiver
