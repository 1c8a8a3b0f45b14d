/*
 * Runs as a gate activity for a license check whose state lives in static fields that outlast each
 * instance. onCreate resets that state, reloads the FL, WV and GR values from the
 * SharedPreferences named by prefsName, and hands itself to licenseCallback. setLicenseCallback
 * and setPrefsName must be called before the activity starts, and setMainClass too when signature
 * checks are on. Results come back through onLicensed, onNotLicensed, onConnectionError and
 * validateLicense, and each of them does nothing once exitRequested is set. validateLicense
 * retries against a grace counter capped by maxRetries, and a failed check is written back to
 * preferences.
 */
package com.pelvelio.LicensingLibrary;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zenlelor.drm.DRMModule;
import com.zenlelor.drm.R;

import java.util.Timer;
import java.util.TimerTask;

public class DRMLicensing extends Activity {

	public native void I();
	public native void DA();
	public native void TAA();
	public native void STFA( boolean flag );
	
    public static native void AIA();
    public static native String DGIK();
    public static native String DGIV();
    public static native int GBHV();
    public static native void STAA(int num);
    public static native void AG( int currentGrace, int maxRetries );
    public static native boolean NA(int incoming);
    public static native boolean GA(int lastWeb, int incoming);
    public static native boolean TA(int lastWeb, char incoming);
    public static native boolean VA(int incoming);
	
	private static String lastMessage = "";
	private static boolean exitRequested;
	private static boolean awaitingCheck;
	private static boolean blockLeaveHint;
	private static ConnectivityManager connectivityManager;
	public static boolean licensedFlag;
	public static int graceCount = 0;
	public static boolean wasVerified = false;

	private static boolean checkSignatureOnce = true;	// check the signature on the first launch only
	private static boolean signatureCheckEnabled = false;	// check the signature on every launch
	private static int maxRetries = 3;
	private static boolean graceEnabled = true;
	private static boolean resetGraceOnFail = true;
	public static String debugPrefix = "";
		
	private static String prefsName = "";

	static Class<?> mainClass = null; 

	/**
	 * Runs on the timer thread, so both branches post their work to the UI thread. A nonzero
	 * elapsedTicks picks DeferredLaunchTask and zero picks LaunchAndFinishTask.
	 */
	public class StatusTimerTask extends TimerTask {

		int elapsedTicks;

		@Override
		public void run() {

			if ((elapsedTicks > 0) || (elapsedTicks < 0)) {
				runOnUiThread(new DeferredLaunchTask(this));
			} else {
				runOnUiThread(new LaunchAndFinishTask(this));
			}
		}
	}

	StatusTimerTask statusTask = new StatusTimerTask();
	/**
	 * Guards statusTask, because scheduling the same TimerTask twice throws IllegalStateException.
	 */
	boolean launchScheduled = false;

	Timer timeoutTimer = new Timer("D", false);

	public static void logDebug(String info) {
		Log.d("DEBUG", info);
	}

    public static String validationEventName = "DRM_Event_Validation";

    public static String mismatchMessage = "RESPONSE MISMATCH";
    public static String mismatchKey = "MISMATCH";

    public static String licensedResponse = "LICENSED_RESPONSE";
    public static String notLicensedResponse = "NOT_LICENSED_RESPONSE";
    public static String errorSuffix = "_error";
    public static String connectionErrorSuffix = "_Connection_Error";

    public static String noConnectionKey = "NO_CONNECTION";
    public static String noConnectionMessage = "NO CONNECTION";

    public static String connectionKey = "CONNECTION";
    public static String unexpectedKey = "UNEXPECTED";

    public static String signatureCheckLabel = "SIGNATURE CHECK";
    public static String matchCheckLabel = "Check for Match";
    public static String failedLabel = "Failed";

	static BaseLicenseScreen licenseCallback = null;
	
	// Load the Native Library
	static {
		// The native methods above resolve against this library, so it must load before any of
		// them is called. If it fails, class initialization throws.
		System.loadLibrary("sUtil");
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.I();
        exitRequested = false;
        awaitingCheck = true;
        blockLeaveHint = false;
        // These defaults are also the fallbacks for the preference reads below. On a first run
        // with no stored keys, the result is licensed true, verified false and grace 0.
        licensedFlag = true;
        graceCount = 0;
        DRMLicensing.wasVerified = false;

		SharedPreferences prefs = getSharedPreferences(prefsName, 0);
	    DRMLicensing.licensedFlag   =  prefs.getBoolean("FL", DRMLicensing.licensedFlag);
	    DRMLicensing.wasVerified    =  prefs.getBoolean("WV", DRMLicensing.wasVerified);
	    DRMLicensing.graceCount     =  prefs.getInt("GR", DRMLicensing.graceCount);	    

		if (signatureCheckEnabled)
		{
			verifySignature();			
		}
		
		if (checkSignatureOnce)
		{
			// CS is committed only after the detailed check has run, so that check happens once
			// per preferences file.
			boolean signatureChecked =  prefs.getBoolean("CS", false);

			if (signatureChecked == false) 
			{
				verifySignatureDetailed();
				prefs.edit().putBoolean("CS", true).commit();				
			}
		}
		
		// The service name used here is the value of Context.CONNECTIVITY_SERVICE. It is kept in a
		// static field so that hasNetworkConnection works, and that method needs onCreate to have
		// run first.
		connectivityManager = (ConnectivityManager) this.getSystemService("connectivity");

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// requestWindowFeature must be called before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		// This throws NullPointerException unless setLicenseCallback was called before the
		// activity started.
		licenseCallback.setLicensing(this);
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: 
		case KeyEvent.KEYCODE_MENU:    
			// Once exitRequested is set, any later license result is ignored. Other keys return
			// false and go to the system, so the volume keys adjust the music stream chosen in
			// onCreate.
			exitRequested = true;

			licenseCallback.onPause();
			finish();
			break;

		default:
			handled = false;
			break;
		}		

		return handled;

	}


	public static void setLastMessage(String message) {
		DRMLicensing.lastMessage = message;
	}

	public void verifySignature() {

		PackageManager pm = getPackageManager();

		try 
		{
			// The package is looked up by the Java package name of mainClass. If no installed
			// package has that name, NameNotFoundException is thrown and only its stack trace is
			// printed.
			PackageInfo packageInfo = pm.getPackageInfo(mainClass.getPackage().getName(), PackageManager.GET_SIGNATURES);
			String actualResult = String.copyValueOf(packageInfo.signatures[0].toChars());
		} 
		catch (PackageManager.NameNotFoundException ex) 
		{
			ex.printStackTrace();
		}
	}	

	public void verifySignatureDetailed() {

		PackageManager pm = getPackageManager();

		try 
		{
			PackageInfo packageInfo = pm.getPackageInfo(mainClass.getPackage().getName(), PackageManager.GET_SIGNATURES);
			String actualResult = String.copyValueOf(packageInfo.signatures[0].toChars());

			String targetSignature = DRMLicensing.lastMessage;
		} 
		catch (PackageManager.NameNotFoundException ex) 
		{
			ex.printStackTrace();
		}
	}
	
	public static void setLicenseCallback(BaseLicenseScreen callback)
	{
		licenseCallback = callback;
	}
	
	public static void setPrefsName(String preferenceName)
	{
		prefsName = preferenceName;
	}
	
	public static void setMainClass(Class<?> mainClassParam)
	{
		mainClass = mainClassParam;
	}
	
	public static void setResetGraceOnFail(boolean shouldReset)
	{
		resetGraceOnFail = shouldReset;
	}
	
	public static void setMaxRetries(int retries)
	{
		maxRetries = retries;
	}
	
	public static int getMaxRetries()
	{
		return maxRetries;
	}

    public boolean hasNetworkConnection()
    {
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        // Java evaluates length times GBHV before the modulo. For example, 3 networks and a GBHV
        // of 5 give 15 % 2 = 1 here and 15 % 3 = 0 below. An empty array returns false after this
        // single call.
        STAA(networkInfo.length * GBHV() % 2);

        boolean connected = false;
        for (int i = 0; i < networkInfo.length; i++)
        {
            if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED)
            {
                connected = true;
                STAA(networkInfo.length * GBHV() % 3);
                break;
            }
        }
        return connected;
    }

	public boolean shouldRetryValidation()
	{
		boolean shouldRetry = false;		
		
		// With maxRetries 3, graceCount values 0, 1 and 2 allow a retry and 3 stops it. A licensed
		// result permits a retry only for the special DRMModule.Type tested here.
		if (graceEnabled &&  graceCount < maxRetries) 
		{	
			// retry if not licensed or on nook
			if ( (licensedFlag == false) || (DRMModule.Type.NOOK == DRMModule.type) )
	    	{
				AG(graceCount, maxRetries);
				shouldRetry = true;
	    	}			
		}
		
		return shouldRetry;
	}
	
	public void persistLicenseState()
	{
		// Records a failed check: licensed false and verified true, plus a grace reset when
		// resetGraceOnFail is set. All three values go in one synchronous commit, so the next
		// onCreate restores them.
		if (resetGraceOnFail)
        {
	        graceCount = 0;
        }
        licensedFlag = false;
        STFA(false);

        wasVerified = true;
        SharedPreferences.Editor si = getSharedPreferences(prefsName, 0).edit();
        si.putBoolean("FL", licensedFlag);
        si.putInt("GR", graceCount);
        si.putBoolean("WV", wasVerified);
        si.commit();
	}
	
	public void incrementGraceCount()
	{
		// For the special store type, the counter stops growing once a check has been verified. GR
		// is written back either way.
		if ((DRMModule.Type.NOOK != DRMModule.type) ||  (false == wasVerified) )
		{
			graceCount++;
		}
        SharedPreferences.Editor si = getSharedPreferences(prefsName, 0).edit();
        si.putInt("GR", graceCount);
        si.commit();	
	}
	
	public String getAndroidId()
	{
		String androidId = null;
		
		try
		{			
			androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		}
		
		catch (Exception e)
		{
			// Any failure from the lookup yields null, so callers must handle a null id.
			androidId = null;
			logDebug("Error Retrieveing Android ID" + e.toString());
		}
		return androidId;
	}

	public void onNotLicensed() 
	{
		if (!exitRequested) 
		{
			awaitingCheck = false;
			
			// State is persisted before TAA runs.
			persistLicenseState();
			       			
			TAA();
		}
	}

	public void onLicensed() 
	{
		if (!exitRequested) 
		{
			awaitingCheck = false;

			TAA();
			if (!launchScheduled)
				timeoutTimer.schedule(statusTask, 0);
			launchScheduled = true;
		}
	}
	
	public boolean getWasVerified()
	{
		return DRMLicensing.wasVerified;
	}
	
	public void onConnectionError(String errorText) 
	{
		if (!exitRequested)
        {
	        awaitingCheck = false;
	
	        // The activity finishes before onExit is called on the callback.
	        finish();
    
	        licenseCallback.onExit();
        }	
	}

	public void validateLicense()
	{	
		if (!exitRequested)
		{
			awaitingCheck = false;	    	

			// For example, with graceCount 2 and maxRetries 3 this retries and raises the count to
			// 3; the next call shows the network error message instead.
			if (shouldRetryValidation())
		    {
		        	DA();
		        	incrementGraceCount();        		
		    	        				
		        	TAA();

			}
		    else
		    {
		    	licenseCallback.onMessage(this.getResources().getString(R.string.drm_network_error));		    			    	
		    }
		}
	}
		
	@Override
	protected void onUserLeaveHint() 
	{
		super.onUserLeaveHint();

		// A leave hint, such as pressing Home while the check is still awaited, exits the same way
		// back does, except for the special store type or when blockLeaveHint is set.
		if ((DRMModule.type != DRMModule.Type.NOOK) && !exitRequested && !blockLeaveHint && awaitingCheck) 
		{
			exitRequested = true;
			licenseCallback.onPause();
			finish();
		}		
	}

	@Override
	public void onResume() 
	{
		super.onResume();
	}

	@Override
	public void onStart() 
	{
		super.onStart();
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}

	@Override
	public void onStop() 
	{
		super.onStop();
	}
	
}
