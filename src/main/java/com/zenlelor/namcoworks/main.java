/*
 * Hosts the game: onCreate publishes the activity, app context, package name, main-thread handler
 * and files dir through static fields, builds a layout of the GL view, a text view and one hidden
 * edit box, then starts the fixed libraries and each optional part chosen by a BuildConfig flag.
 * Every lifecycle callback forwards to the same parts under the same flags, and activity results
 * are fanned out to each library. Immersive full-screen flags are re-applied on resume and
 * whenever the window regains focus.
 */
package com.zenlelor.namcoworks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitra.httplib.NwHttpLib;
import com.norvitra.nwcustomstories.NwCustomStoriesLibDelegateNative;
import com.norvitra.nwcustomstorieslib.NwCustomStoriesLib;
import com.norvitra.nwresults.NwResultsLibDelegateNative;
import com.norvitra.nwsocial.NwSocialLibDelegateNative;
import com.norvitra.nwutility.NwUtilityLibDelegateNative;
import com.norvitra.nwutilitylib.NwUtilityLib;
import com.vellafen.livetunninglib.LiveTunningLib;
import com.vellafen.nwloginlib.NwLoginLib;
import com.vellafen.nwlthttp.NwltHttpLib;
import com.vellafen.nwresultslib.NwResultsLib;
import com.vellafen.nwsociallib.NwSocialLib;
import com.vellafen.nwsociallib.NwSocialLibConstants;
import com.zenlelor.ads.NMALib;
import com.zenlelor.controllers.NwControllerManager;
import com.zenlelor.iap.IAPManager;
import com.zenlelor.input.NwInputControllerLib;
import com.zenlelor.network.NetworkObserver;
import com.zenlelor.nusdk.core.Config;
import com.zenlelor.nusdk.core.NuCore;
import com.zenlelor.tokens.ReceiptVerifyWrapper;
import com.zenlelor.tokens.TokensBalanceWrapper;

/**
 * The game activity: holds the GL view that runs the engine, the text entry box the engine shows,
 * and forwards the lifecycle to each part's hooks.
 */
public class main extends Activity
{
	/**
	 * Set in onCreate and not cleared here, so it holds the latest created activity; null before
	 * the first onCreate.
	 */
	public static main instance = null;
	public static String PACKAGE_NAME = "";
	public static Handler mainHandler = null;
	public static String sInternalDirectory = "";
	/**
	 * True when the configuration is landscape at the moment onCreate runs.
	 */
	public static boolean m_bNaturalOrientationLandscape = false;
	public static boolean m_bTrackNetworkChange = false;
	/**
	 * Application context kept static so code without an activity can reach it through
	 * getGlobalContext once onCreate has run.
	 */
	static Context globalContext = null;

	// The engine's library must be loaded before the GL view is built: its constructor calls natives.
	static
	{
		System.loadLibrary("main");
	}

	mainGLSurfaceView mGLView;
	InputMethodManager mApplicationInputManager;
	/**
	 * Main-looper handler used only to post the immersive flags.
	 */
	Handler mImmersiveHandler;
	RelativeLayout rl;
	TextView mApplicationTextView;
	/**
	 * mApplicationEditText, m_editText and m_editText0 all refer to the single hidden EditText
	 * built in onCreate.
	 */
	EditText mApplicationEditText;
	EditText m_editText;
	EditText m_editText0;
	/**
	 * Created only when BuildConfig enables controllers; null otherwise.
	 */
	NwControllerManager mControllerManager;

	final Runnable decor_view_settings = new Runnable()
	{
		public void run()
		{
			// Hides the navigation and status bars in sticky immersive mode and lays content out
			// behind them; posted on resume and on each focus gain, since the system can reset
			// these flags.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
	};

	public static Context getGlobalContext()
	{
		return globalContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Statics are published first so the parts started below can reach the activity, context,
		// handler and files dir.
		instance = this;
		globalContext = getApplicationContext();
		PACKAGE_NAME = getPackageName();
		mainHandler = new Handler(Looper.getMainLooper());
		mImmersiveHandler = new Handler(Looper.getMainLooper());
		sInternalDirectory = getFilesDir().getAbsolutePath();
		m_bNaturalOrientationLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		// Window features must be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Hardware volume keys then adjust the music stream even while nothing is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		CrashlyticsInit.Init(this);
		FlurryManager.SetContext(this);

		rl = new RelativeLayout(this);
		mGLView = new mainGLSurfaceView(this);
		rl.addView(mGLView);
		mApplicationTextView = new TextView(this);
		rl.addView(mApplicationTextView);
		m_editText0 = new EditText(this);
		m_editText0.setVisibility(View.GONE);
		rl.addView(m_editText0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		mApplicationEditText = m_editText0;
		m_editText = m_editText0;
		setContentView(rl);
		// Hands the renderer the default display; the GL view was built above, so mRenderer exists
		// by now.
		mGLView.mRenderer.d = getWindowManager().getDefaultDisplay();

		NwInputControllerLib.onCreate(this);
		// Each optional part below starts only when its BuildConfig flag is set, and the same flag
		// guards its later lifecycle calls.
		if (BuildConfig.m_bEnableController)
			mControllerManager = new NwControllerManager(mGLView);
		if (!BuildConfig.m_bRemoveAds)
			AdManagerBridge.onCreate(this, rl);
		if (BuildConfig.m_bAddTokens)
		{
			TokensBalanceWrapper.onCreate(this);
			ReceiptVerifyWrapper.onCreate(this);
		}
		if (BuildConfig.m_bAddIAP)
			IAPManagerFMK.onCreate(this);

		// The results manager is always added; the social manager and its deep-link handling only
		// under the social flag.
		NwResultsLib.getSharedInstance().addGooglePlayManager(NwResultsLibDelegateNative.sharedInstance(), this, true);
		if (BuildConfig.m_bAddFacebook)
		{
			NwSocialLib.getSharedInstance().addFacebookManager(NwSocialLibDelegateNative.sharedInstance(), this);
			NwSocialLib.getSharedInstance().handleDeepLink(NwSocialLibConstants.NwSocialManagerType.NWSL_TYPE_FACEBOOK, getIntent());
		}
		NwUtilityLib.sharedInstance().SetDelegate(NwUtilityLibDelegateNative.sharedInstance());
		// The utility library gets its delegate before its context and saved state, then reads
		// extras from the launching intent.
		NwUtilityLib.sharedInstance().initAppContext(this, savedInstanceState);
		NwUtilityLib.onCreate(savedInstanceState);
		NwUtilityLib.sharedInstance().GetExtraFromIntent(getIntent());
		LiveTunningLib.init(this);
		NwltHttpLib.initAppActivity(this);
		NwHttpLib.initAppActivity(this);
		if (BuildConfig.m_bAddFacebook)
			NwCustomStoriesLib.init(this, NwCustomStoriesLibDelegateNative.sharedInstance(), savedInstanceState);
		// NuSDK starts last; a bad nusdk.xml throws out of nuConfig and ends onCreate here.
		NuCore.init(nuConfig(), this, null);
	}

	/** NuSDK's settings from res/xml/nusdk.xml: game key, app version and market. */
	NuCore.ConfigInfo nuConfig()
	{
		try
		{
			XmlResourceParser x = getResources().getXml(R.xml.nusdk);
			// Skips to the first start tag, the root element, whose attributes hold the settings.
			while (x.next() != XmlResourceParser.START_TAG) {}
			// A missing market attribute defaults to 0 before the eMarket lookup.
			return new NuCore.ConfigInfo(main.class, R.drawable.ic_launcher, x.getAttributeValue(null, "appVersion"),
					x.getAttributeValue(null, "gameKey"), Config.eMarket.get(x.getAttributeIntValue(null, "market", 0)));
		}
		catch (Exception e)
		{
			// Any parse or resource failure becomes unchecked, so creation fails instead of
			// starting NuSDK without settings.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (!BuildConfig.m_bRemoveAds)
			AdManagerBridge.onStart();
		if (BuildConfig.m_bAddIAP)
			IAPManagerFMK.onStart(rl);
		NuCore.onStart(this);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (!BuildConfig.m_bRemoveAds)
			AdManagerBridge.onRestart();
		NuCore.onRestart(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to each library below with no filtering by request code.
		NwResultsLib.onActivityResult(requestCode, resultCode, data);
		NwSocialLib.onActivityResult(requestCode, resultCode, data);
		NwUtilityLib.onActivityResult(requestCode, resultCode, data);
		if (BuildConfig.m_bAddFacebook)
			NwCustomStoriesLib.getSharedInstance().onActivityResult(requestCode, resultCode, data);
		if (!BuildConfig.m_bRemoveAds)
			NMALib.onActivityResult(requestCode, resultCode, data);
		if (BuildConfig.m_bAddIAP)
			IAPManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		NwLoginLib.onStop();
		if (!BuildConfig.m_bRemoveAds)
			NMALib.onStop();
		if (BuildConfig.m_bAddIAP)
			IAPManagerFMK.onStop();
		NuCore.onStop(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The GL view resumes first here and pauses first in onPause, ahead of the other parts.
		mGLView.onResume();
		NetworkObserver.onResume(this);
		if (!BuildConfig.m_bRemoveAds)
			AdManagerBridge.onResume();
		FlurryManager.onResume();
		NwInputControllerLib.onResume();
		if (BuildConfig.m_bAddMSA)
			MSALibManager.Resume(BuildConfig.m_bEnableMSAAutoLogin);
		// Local notification hooks run only while the renderer's m_bNativeRunning is set, here and
		// in onPause.
		if (BuildConfig.m_bEnableLocalNotification && mGLView.mRenderer.m_bNativeRunning)
			mGLView.mRenderer.executeLocalNotifResume();
		if (BuildConfig.m_bAddIAP)
			IAPManagerFMK.onResume();
		mImmersiveHandler.post(decor_view_settings);
		NwUtilityLib.onResume();
		NuCore.onResume(this, rl);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mGLView.onPause();
		NetworkObserver.onPause();
		if (!BuildConfig.m_bRemoveAds)
			AdManagerBridge.onPause();
		FlurryManager.onPause();
		NwInputControllerLib.onPause();
		if (BuildConfig.m_bAddMSA)
			MSALibManager.Pause();
		if (BuildConfig.m_bEnableLocalNotification && mGLView.mRenderer.m_bNativeRunning)
			mGLView.mRenderer.executeLocalNotifPause();
		if (BuildConfig.m_bAddIAP)
			IAPManagerFMK.onPause();
		NuCore.onPause(this);
	}

	@Override
	public void onBackPressed()
	{
		// With ads included, back goes to NMALib and the default handling is skipped; without ads
		// it behaves normally.
		if (!BuildConfig.m_bRemoveAds)
			NMALib.onBackPressed();
		else
			super.onBackPressed();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Only gaining focus re-applies the flags; losing focus leaves them alone.
		if (hasFocus)
			mImmersiveHandler.post(decor_view_settings);
	}

	@Override
	protected void onDestroy()
	{
		// The superclass is torn down first, then each part, with the GL view destroyed last.
		super.onDestroy();
		if (!BuildConfig.m_bRemoveAds)
			AdManagerBridge.onDestroy();
		FlurryManager.onDestroy();
		NetworkObserver.onDestroy();
		NwInputControllerLib.onDestroy();
		if (BuildConfig.m_bAddTokens)
		{
			TokensBalanceWrapper.onDestroy();
			ReceiptVerifyWrapper.onDestroy();
		}
		if (BuildConfig.m_bAddIAP)
			IAPManagerFMK.onDestroy();
		NwResultsLib.onDestroy();
		if (BuildConfig.m_bAddFacebook)
			NwSocialLib.onDestroy();
		NuCore.onDestroy(this);
		mGLView.onDestroy(false);
	}
}
