/*
 * Drives licensing from setLicensing, which picks one of three paths from static state. A verified
 * and licensed state goes straight to checkLicense; when retryNeeded is set, a retry view with
 * Retry and Exit buttons is shown; otherwise it broadcasts an authorization request and registers
 * a receiver for the reply. The reply fills the static authorization fields, and after a delay
 * thread, recheckAuthorization grants the license, shows the main screen, or sets retryNeeded and
 * reposts setup through uiHandler. The receiver and the runnables reach this screen through the
 * static instance and drmLicensing, so setLicensing must run first.
 */
package com.pelvelio.LicensingLibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlelor.drm.DRMModule;
import com.zenlelor.drm.R;

public class NookLicenseScreen extends BaseLicenseScreen {
	private TextView messageView;
	private ProgressBar progressBar;
	private Button retryButton;
	private Button exitButton;
	private IntentFilter authFilter;
	private Class<?> hostClass = null;
	private BroadcastReceiver authReceiver = null;
	public Display display;
	/**
	 * Filled by AuthResponseReceiver; only the value 1 counts as authorized.
	 */
	public static int authorization;
	public static int authFailureReason;
	static NookLicenseScreen instance;
	
	/**
	 * Passed to DRMLicensing.setMaxRetries and used as the grant code when prefs hold none.
	 */
	public static int defaultGrant = 6;
	/**
	 * Selects the retry view on the next setLicensing; failure paths set it, and Retry and Exit
	 * clear it.
	 */
	static boolean retryNeeded = false;
	public static boolean hasNetwork = false;
	public static int grantCode = 0;
	static boolean watermarkEnabled = false;
	static DRMLicensing drmLicensing = null;
	/**
	 * Created when the class is initialized and bound to that thread's looper, so the class must
	 * first be used on a thread that has one, normally the main thread.
	 */
	static final Handler uiHandler = new Handler();

	public NookLicenseScreen(Class<?> hostClass)
	{
		super();
		this.hostClass = hostClass;
		
		
	}
	

	@Override
	public void setLicensing(DRMLicensing licensing)
	{
		super.setLicensing(licensing);
		
		DRMLicensing.debugPrefix = "DRM_NOOK";
		
		
		// Published before any path runs, because posted runnables and the delay thread call back
		// through instance.
		instance = this;
		DRMLicensing.setMaxRetries(defaultGrant);
		drmLicensing = licensing;
		Log.i(this.getClass().getSimpleName(),"BNLicense Oncreate");
		loadPrefs(licensing.getApplication());
		hasNetwork = isNetworkAvailable();
		// A previously verified and licensed state skips the broadcast entirely.
		if (drmLicensing.getWasVerified() && DRMLicensing.licensedFlag)
		{
			checkLicense();
		}
		else if (NookLicenseScreen.retryNeeded)
		{
			// hasNetwork was computed just above and picks which retry layout and message view are
			// used.
			if(NookLicenseScreen.hasNetwork)
			{
			
				licensing.setContentView(R.layout.bn_retry_fail);
				messageView =(TextView)licensing.findViewById(R.id.bn_error);
			}
			else
			{
				licensing.setContentView(R.layout.bn_retry_no_net);
				messageView =(TextView)licensing.findViewById(R.id.retry_text);
			}
			this.display = licensing.getWindowManager().getDefaultDisplay();
			this.retryButton = ((Button)licensing.findViewById(R.id.retry_button));	
			retryButton.setVisibility(Button.VISIBLE);
			// Each button gets half the display width.
			retryButton.setWidth(display.getWidth() / 2);
			retryButton.setOnClickListener(new RetryClickListener(this));
			this.exitButton = ((Button)licensing.findViewById(R.id.exit_button));
			exitButton.setVisibility(Button.VISIBLE);
			exitButton.setWidth(display.getWidth() / 2);
			exitButton.setOnClickListener(new ExitClickListener(this));
		}
		else {
			licensing.setContentView(R.layout.drmmenu);
			this.progressBar = ((ProgressBar)licensing.findViewById(R.id.progress_bar));	
			this.messageView =(TextView)licensing.findViewById(R.id.drm_menu_text);
			// The receiver is registered before the broadcast is sent, so a reply cannot arrive
			// with no receiver in place.
			registerAuthReceiver();
			Intent intent = new Intent("com.bn.nook.intent.action.APP_AUTHORIZATION_CHECK_REQUEST");
			intent.putExtra("com.bn.nook.intent.extra.APP_EAN", DRMModule.settings().get(DRMModule.Settings.ID.NOOK_EAN));
			intent.putExtra("com.bn.nook.intent.extra.APP_PACKAGE", hostClass.getPackage().getName());
			intent.putExtra("com.bn.nook.intent.extra.APP_CLASS", hostClass.getSimpleName());
			licensing.sendBroadcast(intent);
			this.progressBar.setVisibility(ProgressBar.VISIBLE);
			this.messageView.setText(licensing.getResources().getString(R.string.drm_validating));
		}
	}
	private void registerAuthReceiver()
	{
		authReceiver = new AuthResponseReceiver(this);
		// The response action ends with the host class's simple name, the same name sent as
		// APP_CLASS in the request.
		authFilter = new IntentFilter("com.bn.nook.intent.action.APP_AUTHORIZATION_CHECK_RESPONSE."+ this.hostClass.getSimpleName());
		// Exported so a broadcast from another app can reach this receiver.
		drmLicensing.registerReceiver(authReceiver, authFilter, Context.RECEIVER_EXPORTED);
	}
	
	
	/**
	 * Without a network, shows the main screen if shouldRetryValidation allows it, otherwise marks
	 * a retry and reposts setup. With a network, it grants at once through handleResult(0) without
	 * a new request.
	 */
	protected void checkLicense()
	{
		
			if (!this.licensing.hasNetworkConnection())
			{
				if (drmLicensing.shouldRetryValidation())
				{
					DRMLicensing.AIA();
					showMainScreen();
					
				}
				else
				{
					NookLicenseScreen.retryNeeded =true;
					uiHandler.post(new LicenseStartRunnable(this));
				}
				
			}
			else
				{

					DRMLicensing.AIA();
					DRMLicensing.NA(1);
					DRMLicensing.setResetGraceOnFail(true);;
					handleResult(0);
		
				}
	}
	
	/**
	 * Runs on the delay thread, not the UI thread. It first unregisters the receiver so no further
	 * responses arrive; with a network, only authorization == 1 grants, and any other value marks
	 * a retry and reposts setup through uiHandler.
	 */
	protected void recheckAuthorization()
	{
			unregisterAuthReceiver();

			if (!this.licensing.hasNetworkConnection())
			{
				
				if (drmLicensing.shouldRetryValidation())
				{
					DRMLicensing.AIA();
					showMainScreen();
					
				}
				else
				{
					NookLicenseScreen.retryNeeded =true;

					uiHandler.post(new NoNetStartRunnable(this));
				}
			}
			else if (NookLicenseScreen.authorization == 1) 
				{
					DRMLicensing.AIA();
					DRMLicensing.NA(1);
					DRMLicensing.setResetGraceOnFail(true);;
					handleResult(0);
				}
				else
				{
					NookLicenseScreen.retryNeeded =true;

					uiHandler.post(new AuthFailedRunnable(this));
				}

			
			Log.i("PacBNLICENSE", "BNLicense auth: "+ NookLicenseScreen.authorization );
	}
	
	/**
	 * Checks Wi-Fi before mobile; any exception for a type, such as a null NetworkInfo on a device
	 * without it, counts as not connected.
	 */
	public boolean isNetworkAvailable() {

		ConnectivityManager cm = (ConnectivityManager)drmLicensing.getSystemService(Context.CONNECTIVITY_SERVICE);
		try
		{
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting())
				return true;
		}
		catch (Exception ex)
		{

		}
		try
		{
		if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting())
			return true;
		}
		catch (Exception ex)
		{

		}

		return false;
	}
	
	/**
	 * Stores grantCode under GR and watermarkEnabled under WV in PMPrefs; failures are only
	 * printed.
	 */
	public static void savePrefs(Context context) {
		try {
			SharedPreferences.Editor edit = context.getSharedPreferences("PMPrefs", 0).edit();
			edit.putInt("GR", NookLicenseScreen.grantCode);
			edit.putBoolean("WV", NookLicenseScreen.watermarkEnabled);
			edit.commit();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	
	/**
	 * Missing keys fall back to defaultGrant and false. If reading throws, those defaults are set
	 * and written back through drmLicensing's application, so drmLicensing must already be set.
	 */
	public static void loadPrefs(Context context) {
		try {
			SharedPreferences p = context.getSharedPreferences("PMPrefs", 0);
			grantCode = p.getInt("GR", NookLicenseScreen.defaultGrant);
			watermarkEnabled = p.getBoolean("WV", false);
		} catch (Exception e) {
			NookLicenseScreen.grantCode = defaultGrant;
			NookLicenseScreen.watermarkEnabled = false;
			savePrefs(drmLicensing.getApplication());
		}
	}
	
	protected void unregisterAuthReceiver()
	{
		// The null check makes repeated calls harmless, for example onPause after
		// recheckAuthorization has already unregistered.
		if (this.authReceiver != null)
		{
			drmLicensing.unregisterReceiver(authReceiver);
			authReceiver = null;
		}
	}
	
	@Override
	public void onExit()
	{
		this.licensing.finish();
	}
	
	@Override
	public void onPause()
	{
		unregisterAuthReceiver();
	}
	
}
