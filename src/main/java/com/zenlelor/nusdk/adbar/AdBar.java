/*
 * Runs a rotating banner bar inside a host RelativeLayout, cycling through ads that a server
 * returns as a JSON array of id, HTML and timeout entries. init resets the static state, builds
 * the AdLayout container and places it, and start launches a background thread. That thread waits
 * for NuCore, creates the connections and ad views, downloads the config, then loops: it checks
 * connectivity and config, advances nCurrentadIndex when the current ad's time runs out, and
 * dispatches each id to an AdMob, Tapjoy or HTML web view loader. All state is static and shared
 * between that thread, the UI thread (through mHandler, post and runOnUiThread) and the view
 * callbacks, which feed load times back through startCountingServerLag and stopCountingServerLag.
 * setAdVisible can stop and restart the thread, and the thread calls reset on exit after stop.
 */
package com.zenlelor.nusdk.adbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.zenlelor.nusdk.core.Config;
import com.zenlelor.nusdk.core.NuCore;
import com.zenlelor.nusdk.core.NuError;
import com.zenlelor.nusdk.tapjoy.NuTapjoy;
import com.zenlelor.util.Utils;
import com.zenlelor.util.log.UtilLog;
import com.zenlelor.util.net.WebConnection;
import com.tapjoy.TapjoyDisplayAdNotifier;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;

public final class AdBar {

	/**
	 * Banner size in density-independent units; init sets 320 x 50, and every pixel size or margin
	 * multiplies these by nPhoneDensity.
	 */
	static int MAX_WIDTH;
	static int MAX_HEIGHT = 50;

	/**
	 * Holds the unit id passed to the AdView; initAdMob fills it and checkAdMobConfiguration
	 * rejects a null value while AdMob is enabled.
	 */
	static class AdMobInfo {
		static String UNIT_ID = null;

		private AdMobInfo() {
		}
	}

	/**
	 * States of the background loop: DOWNLOADING does the one-time setup and first config fetch,
	 * then RUN rotates ads until bAdvertAlive turns false.
	 */
	private static final int ADBAR_STATE_DOWNLOADING = 0;
	private static final int ADBAR_STATE_RUN = 1;
	
	private static final String AD_SESSION_ID_KEY = "x-nad-sessionid";
	private static final String AD_TIMEOUT_KEY = "x-nad-timeout";
    private static final String AD_SOURCE_KEY = "x-nad-adsource";
    private static final String AD_LUAD_KEY = "x-nad-luad";
    private static final String AD_GTO_KEY = "x-nad-gto";
    private static final String AD_ERROR_KEY = "x-nad-error";
    
    /**
     * Values of the server's adid field. loadAd maps AD_AdMob to the AdMob view, AD_iAd to
     * nothing, ids of 100 and up to the HTML web view, and the remaining ids from AD_TapJoy up to
     * Tapjoy; nLoadedAdType reuses these values, with -1 meaning nothing loaded.
     */
    private static final int AD_iAd = 2;
    private static final int AD_AdMob = 3;
    private static final int AD_Namco = 100;
    private static final int AD_TapJoy = 4;
    
    /**
     * Display time in milliseconds used by setAdStart when the current entry has no usable
     * timeout.
     */
    private static final int AD_DEFAULT_REFRESH_TIME = 10000;

	/**
	 * Bit flags combined with OR: one vertical bit (TOP or BOTTOM) plus an optional LEFT or RIGHT;
	 * with neither horizontal bit the bar is centred.
	 */
	public static class AdAlign
	{
		public static final int TOP = 1;
		public static final int BOTTOM = 2;
		public static final int LEFT = 4;
		public static final int RIGHT = 8;
	}

    /**
     * Codes for sendEventToServer, each mapped to a type query value.
     */
    private static class AdEventCode {
        private static final int SHOW = 1;
        private static final int CLICK = 2;
        private static final int ERROR = 3;
    }

	/**
	 * adLayoutad is the container attached to parentLayout; addViewToScreen swaps one of the three
	 * ad views into it as its only child.
	 */
	static RelativeLayout parentLayout;
    static AdLayout adLayoutad;
    static AdView googleAdMobView = null;
    static AdRequest adRequest = null;
    static View tjAdView = null;
    static WebView namcoCrossView = null;

	static String strServerUrl = "";
	private static String strLoadedResponse = "";
	/**
	 * Type of the ad last picked by a loader; while it is -1, refreshVisibility keeps the bar
	 * hidden whatever the other flags say.
	 */
	static int nLoadedAdType = -1;
	private static boolean bMustReloadServerConfig = true;

	private static int nErrorID = -1;
	private static int nLuad = 0;
	/**
	 * With bEnableGTO set, the RUN loop re-downloads the config once the time since lGTOStartTime
	 * exceeds lClientGTO, or lServerGTO when lClientGTO is -1; a value of 0 or less turns the
	 * check off.
	 */
	static long lServerGTO = 0;
	static long lGTOStartTime = System.currentTimeMillis();
	static long lClientGTO = 0;
	static boolean bEnableGTO = false;

	/**
	 * Parallel arrays from downloadServerConfig, one slot per JSON entry; adTimeout holds seconds.
	 */
	static Integer[] adID = null;
    static String[] adHtml = null;
    private static Integer[] adTimeout = null;
	/**
	 * nCurrentadIndex is -1 until the first ad is chosen; nadRefresh is the current ad's display
	 * time in ms, ladStart the time it began, and ladLag the start time of a pending load or 0
	 * when none is pending.
	 */
	static int nCurrentadIndex = -1;
	static int nadRefresh = 0;
	static long ladStart = 0;
	static long ladLag = 0;
	static boolean bLoadedAtLeastOnce = false;

	/**
	 * bVisible is what the host asked for, bDisable is set by the loop, bLoadConfigError by the
	 * connectivity and config checks; refreshVisibility shows the bar only when bVisible is true
	 * and the other two are false.
	 */
	static boolean bVisible = false;
	static boolean bDisable = false;
	static boolean bLoadConfigError = false;

	/**
	 * 12 equals LEFT | RIGHT (4 + 8); init replaces it through setAdProperties(AdAlign.BOTTOM).
	 */
	private static int nCurrentadRule = 12;

	/**
	 * bPausead makes the RUN loop idle, bAdvertAlive keeps the loop going, and
	 * bWaitForAdMobCompletion defers attaching the AdMob view until onReceiveAd.
	 */
	static boolean bPausead = false;
	private static Thread adThread = null;
	static boolean bAdvertAlive  = true;
    static boolean bWaitForAdMobCompletion = false;

    private static Object userListenerLock = new Object();

    private static boolean isEncryptionEnabled = false;

	/**
	 * webConnection serves config downloads and webConnectionForEvents the event calls; both are
	 * rebuilt in initializeObjects and reInitObjectsAfterPause and stopped in
	 * releaseObjectsAtPause and reset.
	 */
	static WebConnection webConnection = null;
    static WebConnection webConnectionForEvents = null;

	/**
	 * Offsets kept by the absolute setPosition so setAdProperties can reapply them;
	 * bUseRelativePosition records which setPosition overload was used last.
	 */
	private static int m_nXOffset = 0;
	private static int m_nYOffset = 0;
	private static boolean bUseRelativePosition = true;

	/**
	 * While false, downloadServerConfig fetches; it sets the flag true even after a failed fetch,
	 * and loadServerConfig clears it again, so each download and load pair fetches once.
	 */
	static boolean bDownloadedServerConfig = false;
	static float nPhoneDensity = 1.0f;
	private static String strServerResponse = null;
	private static Map<String, List<String>> mapServerHeaders = null;
	private static String strEncryptionKey = "";
	private static boolean bInitNamcoAd = false;
	private static boolean bInitAdMob = false;
	private static String m_adMobID = "";

	/**
	 * new Handler() binds to the looper of the thread that creates it, and reset replaces it, so
	 * the thread calling reset decides where posted view work runs.
	 */
	static Handler mHandler = new Handler();
	static Activity parentActivity = null;

	/**
	 * Read by the thread on each pass; stop sets DOWNLOADING so the next start repeats the setup.
	 */
	static int m_nAdBarState = ADBAR_STATE_DOWNLOADING;
	static boolean m_bKillAdBar = false;
	/**
	 * While true, hiding the bar through setAdVisible ends and joins the thread, and showing it
	 * restarts the thread.
	 */
	private static boolean m_bkillThreadOnPause = true;

	/**
	 * Milliseconds the RUN loop waits before refetching a config that yielded no ads; 30 s by
	 * default.
	 */
	static long m_nInitialDownloadRetryDelay = 30000;
	
	private static boolean m_bDisableAdMobStatistics = false;
	
	/**
	 * Pixel height last computed by setSize, reported by GetAdBarHeight.
	 */
	private static int m_nAdBarHeight = 0;
	
	/**
	 * Takes effect at the next retry, since the loop reads the field just before sleeping.
	 */
	public static void SetAdBarInitialDownloadDelay(long nDelay) {
		m_nInitialDownloadRetryDelay = nDelay;		
	}

	/**
	 * Stored inverted: passing false makes sendEventToServer return before sending anything.
	 */
	public static void SetEnableAdMobStatistics(boolean bEnable) {
		m_bDisableAdMobStatistics = !bEnable;
	}

	private AdBar() {
	}

	/**
	 * Sets m_adMobID from adMobID when it is non-empty, then runs the same setup as init with the
	 * AdBar module URL from NuCore, device density and NuCore's test mode.
	 */
	public static NuError initWithOverride(Activity parentActivity, RelativeLayout parentLayout, String adMobID)
	{
		m_adMobID = NuCore.getAdMobID();
		if (adMobID != null && adMobID.length() > 0) {
			m_adMobID = adMobID;
		}
		return AdBar.init(parentActivity, parentLayout, NuCore.getServerUrl(NuCore.getSdrKeyForModuleId(Config.eNuModule.AdBar)), true, NuCore.isTestMode());
	}

	public static NuError init(Activity parentActivity, RelativeLayout parentLayout) {
		m_adMobID = NuCore.getAdMobID();
		return AdBar.init(parentActivity, parentLayout, NuCore.getServerUrl(NuCore.getSdrKeyForModuleId(Config.eNuModule.AdBar)), true, NuCore.isTestMode());
	}

	/**
	 * Each failed check overwrites result, so only the last failure is returned and sent to the
	 * listener, and setup continues after a failure; with a null activity and a null URL the URL
	 * error is the one returned.
	 */
	private static NuError init(Activity parentActivity, RelativeLayout parentLayout, String strAdUrl, boolean bUseDeviceDensity, boolean isTestMode) {
		// Reset all data
		reset();
		// Set after reset so the next start runs the download and setup branch.
		m_nAdBarState = ADBAR_STATE_DOWNLOADING;
		
		UtilLog.d("NAB_DEBUG","Initializing with url=" + strAdUrl + ", align=BOTTOM (Default), use auto denisity=" + bUseDeviceDensity);
		NuError result = null;

		// Check activity and store it for whole class
		if (parentActivity == null) {
			result = new AdBarErrors.Initialize("AdBar.init : Activity is null.");
		}
		// Stored even when null.
		AdBar.parentActivity = parentActivity;

		// Create ad view and set it transparent
		adLayoutad = new AdLayout(parentLayout.getContext());
		// No background, so only the ad view's own pixels are drawn.
		adLayoutad.setBackgroundDrawable(null); 
		
		
		if (parentLayout == null) {
			result = new AdBarErrors.Initialize("AdBar.init : Layout is null.");
		}
		AdBar.parentLayout = parentLayout;

		// Check given url, if its empty or null, make it denied
		if (strAdUrl == null) {
			result = new AdBarErrors.Initialize("AdBar.init : URL is null.");
		} else if (strAdUrl.length() <= 0) {
			result = new AdBarErrors.Initialize("AdBar.init : URL is empty.");
		}
		
		AdBar.strServerUrl = strAdUrl;

		// Get density, custom or by phone
		MAX_WIDTH = 320;
		// Fixed banner size in dp, reapplied on every init.
		MAX_HEIGHT = 50;
		
		// Without device density the factor is 1, so pixel sizes equal the dp values, e.g. 320 x
		// 50 px.
		if (bUseDeviceDensity == false) {
			AdBar.nPhoneDensity = 1.0f;
			adLayoutad.getContext().getResources().getDisplayMetrics().density = 1;
		} else {
			AdBar.nPhoneDensity = adLayoutad.getContext().getResources().getDisplayMetrics().density;
		}

		// Set position and make layout invisible 
		setAdProperties(AdAlign.BOTTOM);
		// Placed at the bottom but kept hidden until refreshVisibility shows it.
		adLayoutad.setVisibility(View.GONE);
		
		// These only set flags; the views are built later on the ad thread in initializeObjects.
		initNamcoAd();
		initAdMob(isTestMode);

		// Use default key
		AdBar.enableEncryption(NuCore.getGameKey());

		// The error goes to the listener and is also returned, so a caller may see it twice.
		if (result != null) {
			NuCore.notifyErrorListener(result);
		}
		
		return result;
	}

	private static void initNamcoAd() {
		bInitNamcoAd = true;
	}

	/**
	 * Marks AdMob as enabled, copies NuCore's AdMob id into UNIT_ID and makes a fresh AdRequest;
	 * initializeObjects calls it again, so UNIT_ID is re-read from NuCore at start.
	 */
	private static void initAdMob(boolean isTestMode) {
		bInitAdMob = true;
		
		m_adMobID = NuCore.getAdMobID();
		
		if (m_adMobID == null){
		}
		
		AdMobInfo.UNIT_ID = m_adMobID;
		adRequest = new AdRequest();
	}

	/**
	 * Enable encryption
	 *
	 * @param strKey The pass key for enabling encryption (should be 16 or less characters)
	 */
	public static void enableEncryption(String strKey) {
		// A null or empty key is reported, yet it is still stored and encryption turned on.
		// getPageBody and sendEventToServer reapply the flag on each request, but the key reaches
		// the connections only in initializeEncryption.
		if (strKey == null) {
			NuCore.notifyErrorListener(new AdBarErrors.InvalidParameter("AdBar.enableEncryption : Key is null."));
		} else if (strKey.length() <= 0) {
			NuCore.notifyErrorListener(new AdBarErrors.InvalidParameter("AdBar.enableEncryption : Key is empty."));
		}

		AdBar.strEncryptionKey = strKey;
		isEncryptionEnabled = true;
	}

	/**
	 * Disable encryption
	 */
	public static void disableEncryption() {
		// Unlike enableEncryption, this also updates any existing connections at once.
		isEncryptionEnabled = false;
		if (webConnection != null) {
			webConnection.enableEncryption(false);
		}

		if (webConnectionForEvents != null) {
            webConnectionForEvents.enableEncryption(false);
		}
	}

	/**
	 * A second call while the thread is alive only reports AlreadyStarted and returns that error.
	 */
	public static NuError start() {
		NuError result = null;

		if (adThread != null && adThread.isAlive()) {
			result = new AdBarErrors.AlreadyStarted("Ignoring request to start the AdBar.");
			// Nofify the application through the error listener
			NuCore.notifyErrorListener(result);
		} else {

			// Everything in run() executes on this one thread, including the blocking downloads;
			// any exception ends the thread through the outer catch.
			adThread = new Thread("NuSdk.AdBar") {
				@Override
				public void run() {
					try {

						// Gives this thread a looper so creating a Handler here, as reset does at
						// exit, does not throw.
						Looper.prepare();
						
						// Check if advert requested to be running
	                    do {
	                        // Loops until bAdvertAlive is false; stop and setAdVisible(false) end
	                        // it at the next check.
	                        switch (m_nAdBarState) {
		                        // Polls every 3 s until NuCore reports success, with no time
		                        // limit, then builds the objects and makes the first download.
		                        case ADBAR_STATE_DOWNLOADING:
		
		                            //Wait for NuSDK to initialize fully:
		                            while ( !NuCore.isInitSuccessfull() ) {
		                                try {
		                                    Thread.sleep(3000);
		                                } catch (Exception ie) {
		                                }
		                            }
		
		                            //Initialize objects
		                            initializeObjects();
		
		                            //Check configurations and download config if network is available
		                            checkAdConfigurations();
		                            // Without network the first download is skipped; the RUN
		                            // branch then reports the error and keeps retrying.
		                            if (Utils.isNetworkAvailable(adLayoutad.getContext())) {
		                                downloadServerConfig(buildUrl(strServerUrl));
		                                loadServerConfig();
		                            }

	                            m_nAdBarState = ADBAR_STATE_RUN;
	                            break;
	                        case ADBAR_STATE_RUN:
	                            // While paused the loop idles in 65 ms steps without touching the
	                            // views.
	                            if (bPausead) {
	                                try {
	                                    Thread.sleep(65);
	                                } catch (Exception ie) {
	                                }
	                                break;
	                            }

	                            // Reported on each pass, so with the 3 s wait below the listener
	                            // gets a network error about every 3 s while offline.
	                            if (!Utils.isNetworkAvailable(adLayoutad.getContext())) {
	                                UtilLog.d("NAB_DEBUG", "--- NO CONNECTIVITY ---");
	                                bLoadConfigError = true;
	                                NuError networkError = new AdBarErrors.Network_Connection("Cannot start the AdBar because network is not available");
	                                
	                                NuCore.notifyErrorListener(networkError);
	                                
	                                refreshVisibility();
	                            } else if (adID == null || adID.length == 0) {
	                                // No entries: waits m_nInitialDownloadRetryDelay, then fetches
	                                // again from a URL re-read from NuCore; clearing
	                                // bDownloadedServerConfig is what lets downloadServerConfig
	                                // fetch.
	                                UtilLog.d("NAB_DEBUG", "--- BAD HEADERS ---");
	                                bLoadConfigError = true;
	
	                                // In case of failed intial download, try to download again...
	                                bDownloadedServerConfig = false;
	                                try {
	                                    Thread.sleep(m_nInitialDownloadRetryDelay);
	                                } catch (Exception ie) {
	                                }

									strServerUrl = NuCore.getServerUrl(NuCore.getSdrKeyForModuleId(Config.eNuModule.AdBar));
									downloadServerConfig(buildUrl(strServerUrl));
	                                loadServerConfig();
	                            } else {
	                                // Refreshes visibility once when recovering from an error,
	                                // then clears the flag.
	                                if (bLoadConfigError) {
	                                    refreshVisibility();
	                                }
	                                bLoadConfigError = false;
	                            }
	
	                            // On error the bar stays hidden until some ad has been shown, and
	                            // the loop waits 3 s.
	                            if (bLoadConfigError) {
	                                //Hide the ad if nothing was loaded yet
	                                if (!bLoadedAtLeastOnce) {
	                                    disableAd(true);
	                                }
	                                //pause advert for 3 secs before trying to load it again
	                                try {
	                                    Thread.sleep(3000);
	                                } catch (Exception ie) {
	                                }
	                            } else if (ladLag != 0) {
	                                // A nonzero ladLag means an ad is still loading, so rotation
	                                // waits for stopCountingServerLag to clear it.
	                                try {
	                                    Thread.sleep(65);
	                                } catch (Exception ie) {
	                                }
	                            } else if (!bVisible) {
	                                // The host hid the bar, so the loop idles without rotating.
	                                try {
	                                    Thread.sleep(65);
	                                } catch (Exception ie) {
	                                }
	                            } else {
	                                // Show ad view
	                                disableAd(false);
	
	                                // Raised above its siblings on the UI thread whenever it is
	                                // not on screen.
	                                if (!adLayoutad.isShown()) {
	                                    parentLayout.post(() -> parentLayout.bringChildToFront(adLayoutad));
	                                }
	
	                                // The current ad stays while now - ladStart <= nadRefresh;
	                                // e.g. a timeout of 20 keeps it 20000 ms plus any load lag.
	                                // Failure callbacks set ladStart to 0, which forces a switch
	                                // on the next pass.
	                                if (nCurrentadIndex != -1 && (System.currentTimeMillis() - ladStart) <= nadRefresh) {
	                                    //check if GTO system is enabled
	                                    if (bEnableGTO) {
	
	                                        // The client value wins unless resetClientGto has set
	                                        // it to -1.
	                                        long lTimeoutTime = (lClientGTO != -1) ? lClientGTO : lServerGTO;
	                                        long lNow = System.currentTimeMillis();
	
	                                        if (lTimeoutTime > 0 && (lNow - lGTOStartTime) > lTimeoutTime) {
	                                            UtilLog.d("NAB_DEBUG", "GTO expired");
	
	                                            lGTOStartTime = lNow;
	                                            downloadServerConfig(buildUrl(strServerUrl));
												loadServerConfig();
	                                            // The new list may be shorter, so the index wraps:
	                                            // index 4 with 3 entries becomes 1.
	                                            if (adID.length > 0) {
	                                                nCurrentadIndex = nCurrentadIndex % adID.length;
	                                                runads();
	                                            }
	                                        }
	                                    }
	                                } else {
	                                    // Switch to the next ad
	                                    nCurrentadIndex += 1;
	                                    // From -1 this starts at 0; with 3 entries, index 2
	                                    // becomes 3 and wraps to 0.
	                                    if (nCurrentadIndex == adID.length) {
	                                        nCurrentadIndex = 0;
	                                    } else {
	                                        nCurrentadIndex = nCurrentadIndex % adID.length;
	                                    }
	
	                                    // If there is an ad at the new index, lets run it
	                                    runads();
	                                }
	
	                                // Check every 250 millis
	                                try {
	                                    // In normal running the loop re-checks about four times a
	                                    // second.
	                                    Thread.sleep(250);
	                                } catch (Exception ie) {
	                                }
	                            }
	                            break;
	                    } // end-of-switch
	                } while (bAdvertAlive);
				
	                // reset runs only after stop; the pause path in setAdVisible clears
	                // m_bKillAdBar so ads and settings survive the restart.
	                if (m_bKillAdBar) {
	                	m_bKillAdBar = false;
	                    reset();
	                }
	            } catch (Exception e) {
	            	e.printStackTrace();
					UtilLog.e("NAB_DEBUG", "AdBar FAILED: " + e.getMessage());
				}
			}
		};
		adThread.start(); 
		
		}

		return result;
	}

	/**
	 * Only signals the thread and hides the bar; it does not wait, and the thread calls reset
	 * itself once its loop ends.
	 */
	public static void stop() {
		m_nAdBarState = ADBAR_STATE_DOWNLOADING;
		bAdvertAlive = false;
		m_bKillAdBar = true;
		if (adLayoutad != null) {
			adLayoutad.setVisibility(View.GONE);
		}
	}
	
    /**
     * Keeps the thread alive while the bar is hidden, so setAdVisible only toggles visibility.
     */
    public static void disableKillThreadOnPause()
    {
    	m_bkillThreadOnPause = false;
    }

	/**
	 * Acts only when the value changes. Showing sets bWaitForAdMobCompletion so the AdMob view is
	 * attached after its next ad arrives; with kill-on-pause, a running bar and a chosen ad,
	 * hiding ends and joins the thread and releases the connections, and showing rebuilds them and
	 * restarts.
	 */
	public static void setAdVisible(boolean visible) {
		if (bVisible != visible) {
			bVisible = visible;
			if (bVisible) {
				bWaitForAdMobCompletion = true;
			}
			if(m_bkillThreadOnPause == true && m_nAdBarState == ADBAR_STATE_RUN && nCurrentadIndex != -1)
			{
				m_bKillAdBar = false;
				if(!visible)
				{
					if(adThread != null)
					{
						bAdvertAlive = false;
						try
						{
							// Blocks the caller until the loop finishes its current sleep, which
							// can be up to 3 s.
							adThread.join();
						}
						catch(Exception e)
						{
							UtilLog.d("NAB_DEBUG","Exception at adThread.join()");
						}
						
						releaseObjectsAtPause();
						adThread = null;
					}
				}
				else
				{
					if(adThread == null)
					{
						bAdvertAlive = true;
						reInitObjectsAfterPause();
						start();
					}
				}
			}
            refreshVisibility();
		}
	}

	public static void pauseAdvert(boolean bPause) {
		bPausead = bPause;
	}

	public static boolean isAdVisible() {
		return (adLayoutad != null && adLayoutad.getVisibility() == View.VISIBLE);
	}

	public static int getAdHeight() {
		return (adLayoutad == null) ? -1 : adLayoutad.getHeight();
	}

	public static int getAdWidth() {
		return (adLayoutad == null) ? -1 : adLayoutad.getWidth();
	}

	/**
	 * Places the bar by pixel offsets clamped into the parent. Example: density 1.5 makes the
	 * banner 480 px wide; in a 480 px parent an x offset of 300 becomes 300 - (300 + 480 - 480) =
	 * 0.
	 */
	public static void setPosition(int nXOffset, int nYOffset, int nAlign) {
		bUseRelativePosition = false;
		nCurrentadRule = nAlign;
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		m_nXOffset = nXOffset;
		m_nYOffset = nYOffset;

		int marginX = clampX(nXOffset, parentLayout);
		int marginY = clampY(nYOffset, parentLayout);

		//IF ALIGNED TO TOP, SO WILL USE LEFT AND TOP MARGINS ONLY
		//FOR BOTTOM ALIGNEMENT, USE LEFT AND BOTTOM MARGINS ONLY
		int topMargin = 0;
		int bottomMargin = 0;
		int leftMargin = 0;
		int rightMargin = 0;

		// The offset goes to the top or bottom margin depending on the vertical bit; TOP wins when
		// both are set.
		if ((nAlign & AdAlign.TOP) != 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			topMargin = marginY;
		} else if ((nAlign & AdAlign.BOTTOM) != 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bottomMargin = marginY;
		} else {
			NuCore.notifyErrorListener(new AdBarErrors.InvalidParameter("alignement code= " + nAlign));
		}

		if ((nAlign & AdAlign.LEFT) != 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftMargin = marginX;
		} else if ((nAlign & AdAlign.RIGHT) != 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightMargin = marginX;
		} else {
			// Centred: left margin = half the parent width - half the banner width + offset; a 720
			// px parent at density 2 with offset 0 gives 360 - 320 = 40.
			float screenhalfLeft = 0;
			if (parentLayout != null) {
				screenhalfLeft = parentLayout.getWidth() / 2.0f;
			}

			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftMargin = (int)(screenhalfLeft - (MAX_WIDTH * nPhoneDensity / 2.0f) + marginX);
		}

		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

		// Add layout to the parent
		if (parentLayout != null) {
			// Posted so the view change runs on the UI thread; removing first matters because
			// adding a view that already has a parent throws.
			parentLayout.post(new Runnable() {
				public void run() {
					if(parentLayout != null && adLayoutad != null)
					{
						parentLayout.removeView(adLayoutad);
                        parentLayout.addView(adLayoutad, params);
					}

					// PRODUCE ACTUAL SIZE
					setSize(MAX_WIDTH, MAX_HEIGHT);
				}
			});
		}
	}

	/**
	 * Moves the margin left just enough that margin + banner width fits the parent; a banner wider
	 * than the parent gives a negative margin.
	 */
	private static int clampX(int nMarginX, ViewGroup parent) {
		// ENSURE THAT MAIMUM RIGHT X IS ALWAYS WITHIN PARENT
		if (parent != null) {
			int nParentWidth = parent.getWidth();
			if ((nMarginX + MAX_WIDTH * nPhoneDensity) > nParentWidth) {
				nMarginX = (int)(nMarginX - ((nMarginX + MAX_WIDTH * nPhoneDensity) - nParentWidth));
			}
		}
		return nMarginX;
	}

	/**
	 * Same rule for height: at density 2 the banner is 100 px, so in a 100 px parent an offset of
	 * 30 becomes 0.
	 */
	private static int clampY(int nMarginY, View parent) {
		// ENSURE THAT MAXIMUM BOTTOM Y IS ALWAYS WITHIN PARENT
		if (parent != null) {
			int nParentHeight = parent.getHeight();
			if ((nMarginY + MAX_HEIGHT * nPhoneDensity) > nParentHeight) {
				nMarginY = (int)(nMarginY - ((nMarginY + MAX_HEIGHT * nPhoneDensity) - nParentHeight));
			}
		}
		return nMarginY;
	}

	/**
	 * Set the location of the ad view relative to the parent.
	 * @param nPosition Layout location
	 */
	public static void setPosition(int nPosition) {

		// Unlike the absolute overload, this changes the view hierarchy directly instead of
		// posting, and it needs parentLayout to be set.
		bUseRelativePosition = true;
		nCurrentadRule = nPosition;
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		if ((nPosition & AdAlign.TOP) != 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else if ((nPosition & AdAlign.BOTTOM) != 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else {
			NuCore.notifyErrorListener(new AdBarErrors.InvalidParameter("alignement code= " + nPosition));
		}

		if ((nPosition & AdAlign.LEFT) != 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if ((nPosition & AdAlign.RIGHT) != 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			// No horizontal bit means centred.
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}

		//Reset view in parent layout
		parentLayout.removeView(adLayoutad);
		// Replaces any earlier placement so only the new rules apply.
		parentLayout.addView(adLayoutad, params);

		// PRODUCE ACTUAL SIZE
		setSize(MAX_WIDTH, MAX_HEIGHT);
	}

	// PRODUCES THE ACTUAL SIZE TO SET
	static void setSize(int width, int height) {
		// Converts dp to pixels, e.g. 320 x 50 at density 1.5 gives 480 x 75; it does nothing
		// before the view has layout params, that is before it is added to a parent.
		if (adLayoutad != null && adLayoutad.getLayoutParams() != null) {
			adLayoutad.getLayoutParams().width = (int)(width * nPhoneDensity);
			adLayoutad.getLayoutParams().height = (int)(height * nPhoneDensity);

			m_nAdBarHeight = adLayoutad.getLayoutParams().height;
		}
	}

	public static void enableGto(boolean bEnable) {
		bEnableGTO = bEnable;
	}

	/**
	 * Seconds to milliseconds, e.g. 30 gives 30000; 0 turns the client check off since the loop
	 * needs a positive value.
	 */
	public static void setClientGto(int nInSeconds) {
		lClientGTO = nInSeconds * 1000;
	}

	public static void resetClientGto() {
		// -1 makes the RUN loop fall back to lServerGTO.
		lClientGTO = -1;
	}

	/**
	 * Moves the bar to a new layout only while the thread runs and the layout differs; it also
	 * unpauses the bar in every case.
	 */
	public static void reload(RelativeLayout parentLayout) {
		bPausead = false;

		if (isRunning() && AdBar.parentLayout != parentLayout) {
			// Check if already a parent set and remove view from it
			if (adLayoutad.getParent() instanceof RelativeLayout) {
				((RelativeLayout)adLayoutad.getParent()).removeView(adLayoutad);
			}

			AdBar.parentLayout = parentLayout;
			setAdProperties(nCurrentadRule);
		}
	}

	/**
	 * Reapplies the stored rule and offsets; AdLayout.onSizeChanged calls it so margins follow
	 * size changes.
	 */
	public static void resetPosition() {
		if(adLayoutad != null)
			setAdProperties(nCurrentadRule);
	}

	public static boolean isRunning() {
		return adThread != null && adThread.isAlive();
	}

	/**
	 * The extra thread only posts to parentLayout, so this can be called from any thread; the
	 * actual change runs on the UI thread.
	 */
	static void refreshVisibility() {
		new Thread() {
			public void run() {
				if (parentLayout != null) {
					parentLayout.post(new Runnable() {
						public void run() {
							if (adLayoutad != null) {
								if (nLoadedAdType == -1) {
									adLayoutad.setVisibility(View.GONE);
								} else {
									adLayoutad.setVisibility((bVisible && !bDisable && !bLoadConfigError) ? View.VISIBLE : View.GONE);
								}
							}
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Blocking fetch of a JSON array of objects with string fields adid, html and timeout. A null
	 * body or a non-array fails before the arrays are replaced, so the old lists stay; a bad entry
	 * partway through leaves the later slots null.
	 */
	static void downloadServerConfig(String strUrl) {
		if (!bDownloadedServerConfig) {
			UtilLog.d("NAB_DEBUG","Download server configuration from server");
			strServerResponse = getPageBody(strUrl);
            UtilLog.d("NAB_DEBUG","url: " + strUrl);
            UtilLog.d("NAB_DEBUG","StrServerResponse: " + strServerResponse);

			//Parsing response
            UtilLog.d("NAB_DEBUG","PARSED RESPONSE: ");
            try {
                JSONArray jsonArray = new JSONArray(strServerResponse);
                adID = new Integer[jsonArray.length()];
                adHtml = new String[jsonArray.length()];
                adTimeout = new Integer[jsonArray.length()];
                for(int i = 0; i < jsonArray.length(); i++){
                    adID[i] = Integer.valueOf(jsonArray.getJSONObject(i).getString("adid"));
                    adHtml[i] = jsonArray.getJSONObject(i).getString("html");
                    adTimeout[i] = Integer.valueOf(jsonArray.getJSONObject(i).getString("timeout"));
                    UtilLog.d("NAB_DEBUG","adid: "+adID[i]+" html: "+adHtml[i]+" timeout: "+adTimeout[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

			bDownloadedServerConfig = true;
		}
	}

	/**
	 * Only copies the response and clears the download flag, so the next downloadServerConfig
	 * fetches again.
	 */
	static void loadServerConfig() {
		UtilLog.d("NAB_DEBUG","Load server configuration");

		strLoadedResponse = strServerResponse;
		
		bDownloadedServerConfig = false;
	}

	/**
	 * Refreshes visibility before loading so the bar state matches nLoadedAdType during the load.
	 */
	static void runads() {
		refreshVisibility();
		// Now let's load a new ad
		loadAd();
	}

	//ADD NEWLY LOADED VIEW TO CURRENT LAYOUT OWNER
	static void addViewToScreen() {

		// Runs on mHandler's thread, clearing adLayoutad and attaching the view for nLoadedAdType.
		mHandler.post(new Runnable() {
			public void run() {

				// Always execute this code on the ui thread
				try {
					bLoadedAtLeastOnce = true;
					
					//remove all views and add recently loaded one
					adLayoutad.removeAllViews();

                    // The AdMob view is attached now unless bWaitForAdMobCompletion is set, in
                    // which case onReceiveAd attaches it; lag counting starts before each request.
                    if (nLoadedAdType == AD_AdMob) {
						if (!bWaitForAdMobCompletion) {
							adLayoutad.addView(googleAdMobView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));						

                            UtilLog.d("NAB_DEBUG","ADD ADMOB IN View");
                        }
                        UtilLog.d("NAB_DEBUG","LOAD AD");

                        startCountingServerLag();
						googleAdMobView.loadAd(adRequest);
                    } else if (nLoadedAdType == AD_TapJoy) {
						if (!NuTapjoy.isTapjoyEnabled()) {
							NuTapjoy.initTapjoy(parentActivity);
						}
						// Tapjoy answers asynchronously; on failure ladStart is set to 0 so the
						// RUN loop rotates on its next pass.
						NuTapjoy.getTapjoy().getDisplayAd(new TapjoyDisplayAdNotifier() {

                                    @Override
                                    public void getDisplayAdResponse(View view) {
                                        tjAdView = view;
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Another ad may have been picked before the
                                                // response arrived, so the view is attached only if
                                                // Tapjoy is still current.
                                                if(nLoadedAdType == AD_TapJoy){
                                                    adLayoutad.addView(tjAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void getDisplayAdResponseFailed(String arg0) {
										ladStart = 0;
                                    }
                                });
                    } else if (nLoadedAdType == AD_Namco) {
                        try {
                            Thread.sleep(65);
                        } catch (Exception ie) {}
                        adLayoutad.addView(namcoCrossView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                    }
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// SYNCHRONOUSLY RETRIEVES THE PAGE BODY FROM THE GIVEN URL
	private static String getPageBody(String strUrl) {
		// Blocks the calling thread. It returns null on a connection error or exception; on
		// success it stores the headers and restarts the GTO timer.
		String strResponse = null;

		try {
            // Headers and the encryption flag are set before each request, since the connection
            // may have been rebuilt.
            webConnection.addUniteInitHeader();
            webConnection.enableEncryption(isEncryptionEnabled);
			webConnection.sendRequest(strUrl);
			webConnection.waitForServerResponse();

			if (webConnection.getError() == -1) {
				mapServerHeaders = webConnection.getResponseHeaders();
				//store start time for GTO counter
				lGTOStartTime = System.currentTimeMillis();
				strResponse = webConnection.getResponseBody();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strResponse;
	}
	
	/**
	 * Fire-and-forget: builds the type query and the ad id and ignores the result. For SHOW with
	 * id 3 the URL ends in ?type=NAB.AD_SHOWN&values[adid]=3; nothing is sent without an events
	 * connection.
	 */
	static void sendEventToServer(int nCode, int nAdID) {
		
		if (m_bDisableAdMobStatistics)
			return;
		
		String strUrl = NuCore.Servers.getServerUrl(NuCore.getSdrKeyForModuleId(Config.eNuModule.ServerEvents));
		if (webConnectionForEvents != null) {
			switch (nCode) {
			case AdEventCode.SHOW:
				strUrl += "?type=NAB.AD_SHOWN";
				break;
			case AdEventCode.CLICK:
				strUrl += "?type=NAB.AD_CLICKED";
				break;
			case AdEventCode.ERROR:
				strUrl += "?type=NAB.AD_FAILED";
				break;
			}
            webConnectionForEvents.enableEncryption(isEncryptionEnabled);
			webConnectionForEvents.addUniteInitHeader();
			webConnectionForEvents.sendRequest(strUrl + String.format("&values[adid]=%d", Integer.valueOf(nAdID)), new WebConnection.WebConnectionCallBack() {
				@Override
				public void connectionComplete(int errorCode) {
				}
			});
		}
		
    }
	
	/**
	 * Needs the current slots to be non-null. Id 3 goes to AdMob, ids of 100 and up to the HTML
	 * view, ids from 4 to 99 to Tapjoy; id 2 and ids below 2 load nothing, so nLoadedAdType and
	 * ladStart keep their old values and the ad is skipped when its time runs out.
	 */
	private static void loadAd() {
		//Load the ad at the current index on the UI thread
        if(parentActivity != null && adID[nCurrentadIndex] != null && adHtml[nCurrentadIndex] != null)
		{
			parentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    for(int i = 0; i < adID.length; i++){
                        switch(adID[nCurrentadIndex]){
                            case AD_AdMob:
                                loadAdMobConfiguration();
                                return;
                            case AD_iAd:
                                return;
                            default:
                                if(adID[nCurrentadIndex] >= 100){
                                    loadNamcoBarConfiguration();
                                    return;
                                }
                                if(adID[nCurrentadIndex] >= AD_TapJoy){
                                    loadTapJoyAd();
                                    return;
                                }
                        }
                    }
                }
            });
		}
	}

	static void loadAdMobConfiguration() {
		if (googleAdMobView != null) {
			nLoadedAdType = AD_AdMob;
            addViewToScreen();
			setAdStart();
		}
	}

	static void loadTapJoyAd() {
        nLoadedAdType = AD_TapJoy;
        addViewToScreen();
		setAdStart();
	}

	/**
	 * Loads only with a web view and non-empty HTML. It sets a session cookie for the ad server's
	 * domain, loads the HTML under a placeholder base URL, and lets onPageFinished attach the
	 * view.
	 */
	static void loadNamcoBarConfiguration() {
		if (namcoCrossView != null
				&& adHtml[nCurrentadIndex] != null
				&& adHtml[nCurrentadIndex].compareTo("") != 0) {
			UtilLog.d("NAB_DEBUG","--- load namco cross config ---");
			nLoadedAdType = AD_Namco;

			// Add session ID cookie for the ad server domain

			Cookie sessionCookie = new BasicClientCookie(
					"UNITE_SESSID_" + NuCore.getGameId(), NuCore.getSessionId());
			
			CookieSyncManager.createInstance(adLayoutad.getContext());
			CookieManager.getInstance().setCookie(
                    Utils.getServerDomain(NuCore.Servers.getServerUrl(NuCore.getSdrKeyForModuleId(Config.eNuModule.AdBar))),
					sessionCookie.getName() + "=" + sessionCookie.getValue());
			
			// Cleared so the view's back history does not build up across rotations.
			namcoCrossView.clearHistory();
			namcoCrossView.loadDataWithBaseURL(
                    "empty://url",
					adHtml[nCurrentadIndex],
					"text/html", "utf-8", null);
			setAdStart();
		}
	}

	/**
	 * Converts the entry's timeout from seconds to ms, e.g. 20 gives 20000; a null or missing slot
	 * throws and falls back to AD_DEFAULT_REFRESH_TIME.
	 */
	private static void setAdStart() {
		try {
            nadRefresh = (int)(1000 * adTimeout[nCurrentadIndex]);
		} catch(Exception e) {
			nadRefresh = AD_DEFAULT_REFRESH_TIME;
			e.printStackTrace();
		}
		ladStart = System.currentTimeMillis();
	}

	/**
	 * Reapplies placement with whichever setPosition overload was used last.
	 */
	private static void setAdProperties(int nAlignment) {
		if (bUseRelativePosition) {
			setPosition(nAlignment);
		} else {
			setPosition(m_nXOffset, m_nYOffset, nAlignment);
		}
		adLayoutad.setBackgroundDrawable(null); 
	}

	/**
	 * Appends ?ca=0&json=1 to the base URL as given.
	 */
	static String buildUrl(String strBaseUrl) {
		String strUrlParams;
		strUrlParams = strBaseUrl;	
		strUrlParams += "?ca=0&json=1";
		return strUrlParams;
	}
	
	// URL-encodes the string unless encryption is enabled
	private static String prepareStringForWeb(String param){
		String preparedStr = param;
		if(!isEncryptionEnabled)
			preparedStr = URLEncoder.encode(param);
		return preparedStr;
	}

	/**
	 * An AdBarException here escapes to the thread's outer catch and ends the thread.
	 */
	static void checkAdConfigurations() throws AdBarException {
		//Warn about disabled ads and validate the AdMob configuration
		checkNamcoBarConfiguration();
		checkAdMobConfiguration();
	}

	private static void checkNamcoBarConfiguration() {
		if (namcoCrossView == null) {
			UtilLog.w("NAB_DEBUG","NamcoBar is disabled!");
		}
	}

	private static void checkAdMobConfiguration() throws AdBarException {
		if (googleAdMobView == null) {
			UtilLog.w("NAB_DEBUG","AdMob is disabled!");
		} else { // AdMob
			if (AdMobInfo.UNIT_ID == null
					|| AdMobInfo.UNIT_ID == "")
				throw new AdBarException("Bad configuration for AdMob");
		}
	}

	private static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager)adLayoutad.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	static void disableAd(boolean bDisable) {
		AdBar.bDisable = bDisable;
		refreshVisibility();
	}

	/**
	 * A nonzero ladLag holds the RUN loop in its 65 ms wait until stopCountingServerLag clears it.
	 */
	static void startCountingServerLag() {
		ladLag = System.currentTimeMillis();
	}

	/**
	 * Adds the load time to the display time so slow loads don't shorten it: a 1200 ms load with
	 * nadRefresh 20000 gives 21200. With no pending count it adds 0.
	 */
	static void stopCountingServerLag() {
		if (ladLag != 0) {
			// counting stopping time
			ladLag = System.currentTimeMillis() - ladLag;
		}
		nadRefresh += ladLag;

		UtilLog.d("NAB_DEBUG","adLag: " + ladLag);
		UtilLog.d("NAB_DEBUG","refresh: " + nadRefresh);
		ladLag = 0;
	}

	/**
	 * Runs on the ad thread: creates both connections, builds the web view and the AdMob view
	 * (each call waits for the UI thread to create its view), applies encryption, then posts
	 * copying the web view's User-Agent into both connections.
	 */
	static void initializeObjects() {

		webConnection = new WebConnection();
		webConnectionForEvents = new WebConnection();
		
		webConnection.setProtocolProperties(NuCore.getGameId() + "");
		webConnectionForEvents.setProtocolProperties(NuCore.getGameId() + "");
		
		if(bInitNamcoAd){
			//Initialization of Namco cross objects
			initializeNamcoAds();
		}
		
		initAdMob(true);
		UtilLog.d("NAB DEBUG","AdMobInfo.UNIT_ID: "+AdMobInfo.UNIT_ID);
		if(bInitAdMob){
			//Initialization of AdMob  objects
			initializeAdMob();
		}
		
		
		initializeEncryption();
		
		
		String strEnabledAds = "";
		
		if (namcoCrossView != null) {
			strEnabledAds += "NamcoBar, ";
		}
		
		if (googleAdMobView != null) {
			strEnabledAds += "AdMob";
		}	
		
		// Trims the separator left when only the HTML view is enabled.
		if (strEnabledAds.endsWith(", ")) {
			strEnabledAds = strEnabledAds.substring(0, strEnabledAds.length() - 2);
		}

		UtilLog.d("NAB_DEBUG","*** adView Properties ***");
		UtilLog.d("NAB_DEBUG","Enabled ads: " + strEnabledAds);

		parentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webConnection.addHeader("User-Agent", namcoCrossView.getSettings().getUserAgentString());
				webConnectionForEvents.addHeader("User-Agent", namcoCrossView.getSettings().getUserAgentString());
			}
		});
	}

	/**
	 * Posts the view creation to mHandler and polls every 500 ms until it exists; it must not run
	 * on mHandler's own thread, where the posted task could never run.
	 */
	private static void initializeNamcoAds() {
		UtilLog.d("NAB_DEBUG", "Initializng Namco Ads");
        mHandler.post(new Runnable() {
            public void run() {
                namcoCrossView = new WebView(adLayoutad.getContext());

                namcoCrossView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,
                            String url) {
                        UtilLog.d("NAB_DEBUG", "overriding url loading");
                        UtilLog.d("NAB_DEBUG", "shouldOverrideUrlLoading url="
                                + url);
                        boolean bHandled = true;
                        Uri adUri = Uri.parse(url);
                        // Returns false for one fixed host so the web view loads it itself; any
                        // other URL is loaded into the same view by this code, which returns true.
                        if (adUri.getHost().equals("www.special-host123.com")) {
                            bHandled = false;
                        } else {
                            view.loadUrl(url);
                        }
                        return bHandled;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode,
                            String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description,
                                failingUrl);

                        UtilLog.d("NAB_DEBUG",
                                "ERROR on receiving from server in webview: "
                                        + errorCode);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url,
                            Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);


                        UtilLog.d("NAB_DEBUG",
                                "Namco cross view - page started with url: " + url);

                        // Page start begins lag counting and onPageFinished stops it, so rotation
                        // waits for the page.
                        startCountingServerLag();


                        // http URLs without the marker substring are opened outside the app
                        // through ACTION_VIEW, and the view reloads the current ad HTML so the bar
                        // keeps its ad.
                        if (url != null && !url.contains("namcowireless")
                                && url.startsWith("http")) {

                            UtilLog.d("NAB_DEBUG",
                                    "onPageStarted Starting intent" + url);

                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            view.getContext().startActivity(intent);

                            namcoCrossView.loadDataWithBaseURL(
                                    "empty://url",
                                    adHtml[nCurrentadIndex],
                                    "text/html", "utf-8", null);
                        }
                        UtilLog.d("NAB_DEBUG", "Replaced - page started with url: " + url);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        UtilLog.d("NAB_DEBUG",
                                "Namco cross view - page finished with url: "
                                        + url);

                        stopCountingServerLag();

                        // Also runs after the reload in onPageStarted, reattaching the view.
                        addViewToScreen();
                    }
                });

                // Initialize the webview settings:
                float fScale = 100f * nPhoneDensity;
                // Initial scale is a percentage: density 2 gives 200.
                namcoCrossView.setInitialScale((int) fScale);

                namcoCrossView.setVerticalScrollBarEnabled(false);
                namcoCrossView.setHorizontalScrollBarEnabled(false);
                namcoCrossView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            }
        });

		// Same wait as for the web view; the ad thread blocks until the UI thread creates it.
		while (namcoCrossView == null) {

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
		UtilLog.d("NAB_DEBUG","namcoCrossView is OK");
	}

	/**
	 * Creates the AdMob view on mHandler's thread and blocks until it exists; its listener reports
	 * events with id 3, the AD_AdMob value, and counts load lag.
	 */
	private static void initializeAdMob() {
		UtilLog.d("NAB_DEBUG","Initializng Google AdMob");

        mHandler.post(new Runnable() {
            public void run() {

                googleAdMobView = new AdView(parentActivity, AdSize.b, AdMobInfo.UNIT_ID);

                googleAdMobView.setAdListener(new AdListener() {

                    @Override
                    public void onLeaveApplication(Ad arg0) {
                        UtilLog.d("NAB_DEBUG", "AdMob view - onLeaveApplication");
                    }

                    @Override
                    public void onPresentScreen(Ad arg0) {
                        UtilLog.d("NAB_DEBUG", "AdMob view - onPresentScreen");
                        // Opening the full-screen ad is reported as a click.
                        sendEventToServer(AdEventCode.CLICK, 3);
                    }

                    @Override
                    public void onReceiveAd(Ad arg0) {
                        UtilLog.d("NAB_DEBUG", "AdMob view - onReceiveAd");
                        sendEventToServer(AdEventCode.SHOW, 3);
                        stopCountingServerLag();
                        // Deferred attach after setAdVisible(true); the view is removed from any
                        // old parent first, since a view can't be added while it has one.
                        if (bWaitForAdMobCompletion) {
                            if (adLayoutad != null && googleAdMobView != null) {
                                try {
                                    RelativeLayout vg = (RelativeLayout) googleAdMobView.getParent();
                                    if (vg != null)
                                        vg.removeView(googleAdMobView);
                                } catch (Exception e) { }
                                adLayoutad.addView(googleAdMobView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                            }
                            bWaitForAdMobCompletion = false;
                        }
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
                        UtilLog.d("NAB_DEBUG", "AdMob view - onFailedToReceiveAd. ErrorCode: " + arg1);
                        sendEventToServer(AdEventCode.ERROR, 3);
                        stopCountingServerLag();
						// Forces the RUN loop to move to the next ad.
						ladStart = 0;
                    }

                    @Override
                    public void onDismissScreen(Ad arg0) {
                        UtilLog.d("NAB_DEBUG", "AdMob view - onFailedToReceiveAd");
                    }
                });
            }
        });

        //wait for the view to init
        while (googleAdMobView == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        UtilLog.d("NAB_DEBUG", "googleAdMobView is OK");

    }


	/**
	 * Makes the key exactly 16 characters: shorter keys are padded with '0' ("abc123" becomes
	 * "abc1230000000000"), longer ones cut. The result is written back, so later calls leave it
	 * unchanged.
	 */
	private static void initializeEncryption() {
		webConnection.enableEncryption(isEncryptionEnabled);
		webConnectionForEvents.enableEncryption(isEncryptionEnabled); 
		
		if (isEncryptionEnabled) {
			int nEncryptionKeyLenght = strEncryptionKey.length();

			if (nEncryptionKeyLenght < 16) {
				for (int a = 0; a < (16 - nEncryptionKeyLenght); a++) {
					strEncryptionKey += "0";
				}
			} else if(nEncryptionKeyLenght > 16) {
				strEncryptionKey = strEncryptionKey.substring(0, 16);
			}

			webConnection.setEncryptionKey(strEncryptionKey);
			webConnectionForEvents.setEncryptionKey(strEncryptionKey);
		}
	}
	
	/**
	 * Only the connections are rebuilt; the ad views from before the pause are kept.
	 */
	private static void reInitObjectsAfterPause()
	{
		webConnection = new WebConnection();
		webConnectionForEvents = new WebConnection();
		webConnection.setProtocolProperties( NuCore.getGameId() + "");
		webConnectionForEvents.setProtocolProperties(NuCore.getGameId() + "");
		initializeEncryption();
		parentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				webConnection.addHeader("User-Agent", namcoCrossView.getSettings().getUserAgentString());
				webConnectionForEvents.addHeader("User-Agent", namcoCrossView.getSettings().getUserAgentString());
			}
		});
	}

	private static void releaseObjectsAtPause()
	{
		if(webConnection != null)
		{
			webConnection.stopConnection();
		}
		webConnection = null;
		if(webConnectionForEvents!=null)
		{
			webConnectionForEvents.stopConnection();
		}
		webConnectionForEvents=null;
	}
	
	/********** RESET ALL PROPERTIES TO ZERO VALUE *********/
	static void reset()
	{
		// Stops both connections, blanks the web view and clears all rotation, GTO, visibility and
		// position state; adID, adHtml, adTimeout, bLoadedAtLeastOnce and strEncryptionKey keep
		// their values.
		mHandler = new Handler();

		if(webConnection!=null)
		{
			webConnection.stopConnection();
			webConnection = null;
		}
		if(webConnectionForEvents!=null)
		{
			webConnectionForEvents.stopConnection();
			webConnectionForEvents=null;
		}
		
		// Acts only if the bar was visible; together with disableAd it queues a hide.
		setAdVisible(false);
		disableAd(true);
		
		googleAdMobView = null;
		adRequest = null;
        tjAdView = null;
		
		if(namcoCrossView!=null)
		{
			namcoCrossView.stopLoading();
			namcoCrossView.clearView();
			// Blanked before the reference is dropped, so a still-attached view shows nothing.
			namcoCrossView.loadData("<html></html>", "text/html", "utf-8");
		}
		namcoCrossView = null;
		
		strServerUrl = "";
		strLoadedResponse = "";
		nLoadedAdType = -1;
	
		nErrorID = -1;
		nLuad = 0;
		lServerGTO = 0;
		lGTOStartTime = System.currentTimeMillis();
		lClientGTO = 0;
		bEnableGTO = false;
	
		nCurrentadIndex = -1;
		nadRefresh = 0;
		ladStart = 0;
		ladLag = 0;
		
		bVisible = false;
		bDisable = false;
		bLoadConfigError = false;
		
		nCurrentadRule = 12;
		
		bPausead = false;
		bAdvertAlive  = true;
		
		// init turns encryption back on with the game key right after calling reset.
		isEncryptionEnabled = false;
		
		webConnection = null;
		webConnectionForEvents = null;
		
		m_nXOffset = 0;
		m_nYOffset = 0;
		
		bDownloadedServerConfig = false;
	}

	/**
	 * 0 until an ad has been chosen, otherwise the pixel height from the last setSize.
	 */
	public static int GetAdBarHeight()
	{
		return (nCurrentadIndex == -1) ? 0 : m_nAdBarHeight;
	}
	
	/**
	 * Container for the ad views; each size change reapplies the stored position, so margins are
	 * computed from current sizes.
	 */
	public static class AdLayout extends RelativeLayout{
	
		Context con = null;
		
		public AdLayout(Context context) {
			super(context);
			con = context;
		
		}
	
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
				AdBar.resetPosition();
		}
	}
}
