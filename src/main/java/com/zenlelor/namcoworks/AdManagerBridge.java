/*
 * Connects the native game engine with the NMALib ad library. onCreate stores the activity and
 * reads key/value entries from the settings_ad XML resource into a static table. NMALib is
 * initialised for the store picked by BuildConfig.m_MarketType only when the Ad_AppID entry is
 * non-empty, and the lifecycle methods forward to NMALib under that same check. Ads are launched
 * by placement name. The delegate's callbacks clear the loading flag, stamp fail and dismiss
 * times, report results to native code and log events through FlurryManager.
 * didResumeFromPlayHaven reads that shared state. onCreate must run first, since loadSettings and
 * GetDeviceId dereference m_MainObject.
 */
package com.zenlelor.namcoworks;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zenlelor.ads.NMALib;
import com.zenlelor.ads.NMALibDelegate;
import com.zenlelor.ads.Placement;
import com.zenlelor.tokens.ReceiptVerifyWrapper;
import com.playhaven.android.data.Reward;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AdManagerBridge {
static main m_MainObject;

public static boolean bIsNetworkAvailable = true;
/**
 * Dismiss time in milliseconds, set by didDismissAd and by onResume after displayed content;
 * didResumeFromPlayHaven checks it against a 3000 ms window.
 */
static long 	m_nlastDismissTime = 0;
/**
 * Failure time in milliseconds, set by didFailToLoadAd; didResumeFromPlayHaven checks it against a
 * 10000 ms window.
 */
static long 	m_nlastFailTime = 0;
/**
 * True from launchAd until a failure, a dismissal, or an onResume that follows displayed content.
 */
static boolean 	m_bLoadingAd = false;
/**
 * Set by didDisplayAd so onResume can close out an ad that was shown even if no dismiss callback
 * arrives first.
 */
static boolean	m_bDidDisplayContent = false;


/**
 * Filled from the Ad_AppID setting; when null or empty, NMALib is never initialised and every
 * lifecycle forward is skipped.
 */
private static String APP_ID = "";

/**
 * Entries are read from start tags named "entry" that carry "key" and "value" attributes.
 */
private static final String SETTINGS_ENTRY_TAG = "entry";
private static final String SETTINGS_KEY_ATT = "key";
private static final String SETTINGS_VALUE_ATT = "value";


private static final String SETTINGS_FILE_TYPE = "xml";
private static final String SETTINGS_FILE_NAME = "settings_ad";

private static final String DEBUG_TAG = "AdManagerBridge";
 
public static native void nativeInterstitialFailed(String sDisplayedMessage, String sErrorDetailsMessage);
public static native void nativeOfferWallNotConfigured();
public static native void nativeShowErrorMsg();
/**
 * bCompleted tells whether a rewarded video finished; the failure path passes false for
 * bCallOtherCallback, the dismiss path passes true.
 */
public static native void nativeDidCompleteVideo(boolean bCompleted, boolean bCallOtherCallback);
/**
 * Placement, Provider, AdType, Mode, Status
 */
private static final String PLACEMENT = "Placement";
private static final String PROVIDER = "Provider";
private static final String AD_TYPE = "AdType";
private static final String GAME_MODE = "Mode";
private static final String STATUS = "Status";
private static final String MESSAGE = "Message";
private static final String REWARDS = "Rewards";


/**
 * Logged in place of any null placement, provider, type, status or reward list.
 */
private static final String NA = "-";




/**
 * Settings read by loadSettings; a later entry with the same key replaces the earlier value.
 */
private static Hashtable<String, String> dictionary = new Hashtable<String, String>();


/**
 * Walks the pull-parser events to the end of the document. The tag name is matched
 * case-insensitively, but attribute names are matched exactly. A parse error is logged and stops
 * the walk, and entries stored before the error stay in the table.
 */
static private void loadSettings()
{
  Log.d(DEBUG_TAG,"Loading Settings");
  if( m_MainObject == null )
  	Log.e(DEBUG_TAG, "Main Activity wasn;t set up");
  
  // Resolves res/xml/settings_ad by name inside the app's own package.
  XmlResourceParser xResParser = m_MainObject.getResources().getXml(m_MainObject.getResources().getIdentifier(SETTINGS_FILE_NAME, SETTINGS_FILE_TYPE, m_MainObject.getPackageName()));
  if( xResParser == null )
  	Log.e(DEBUG_TAG, SETTINGS_FILE_NAME + "." + SETTINGS_FILE_TYPE + " not found");
  else
  {
    try 
    {
      xResParser.next();
      
      int eventType = xResParser.getEventType();
      while( eventType != XmlPullParser.END_DOCUMENT )
      {
        if( eventType == XmlPullParser.START_DOCUMENT )
        {
          
        }
        else if( eventType == XmlPullParser.START_TAG )
        {
           if(xResParser.getName().equalsIgnoreCase(SETTINGS_ENTRY_TAG))
           {
        	   String sKey = null;
        	   String sValue = null;
               for(int i = 0; i < xResParser.getAttributeCount(); i++)
               {
            	   String sAtt = xResParser.getAttributeName(i);
            	   String sAttVal = xResParser.getAttributeValue(i);
            	   if(sAtt.equals(SETTINGS_KEY_ATT))
            	   {
            		   sKey = sAttVal;
            	   }
            	   else if(sAtt.equals(SETTINGS_VALUE_ATT))
            	   {
            		   sValue= sAttVal;
            	   }
               }
               // An entry missing either attribute is skipped; if an attribute repeats, its last
               // value wins.
               if(sKey != null && sValue != null)
               {
            	   dictionary.put(sKey, sValue);
               }
            }
        }
        else if( eventType == XmlPullParser.END_TAG )
        {

        }
        else if( eventType == XmlPullParser.TEXT ) 
        {

        }

        eventType = xResParser.next();
      }
    }
    catch ( XmlPullParserException e )
    {
    	Log.e(DEBUG_TAG, "XmlPullParserException" + (e.getMessage() != null ? "Message: " + e.getMessage() : ""));
    }
    catch ( IOException e ) 
    {
    	Log.e(DEBUG_TAG, "IOException" + (e.getMessage() != null ? "Message: " + e.getMessage() : ""));
    }
    catch ( Exception e )
    {
    	Log.e(DEBUG_TAG, "Exception" + (e.getMessage() != null ? "Message: " + e.getMessage() : ""));
    }
    
    Log.d(DEBUG_TAG, "Finished Loading Settings");
  }
}

/**
 * Returns null for an absent key; Hashtable never holds null values, so a present key always
 * yields a non-null string.
 */
public static String getSetting(String sKey)
{
	if(dictionary.containsKey(sKey) == false)
	{
		return null;
	}
	else
	{
		return dictionary.get(sKey);
	}
}

public static void onCreate(main aApp, RelativeLayout layout)
{
    m_MainObject = aApp;
    // A one-time snapshot: true if the ConnectivityManager reports an active network at creation.
    bIsNetworkAvailable = ((ConnectivityManager)m_MainObject.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
	// Registered even when no app id is configured, before settings are read.
	NMALib.setDelegate(nmaLibDelegate);

	AdManagerBridge.loadSettings();
	
    // Example: an entry with key="Ad_AppID" and a non-empty value enables the init block below;
    // without that entry APP_ID is null and the block is skipped.
    APP_ID = AdManagerBridge.getSetting("Ad_AppID");
    if(APP_ID != null && APP_ID.length() > 0)
    {
        NMALib.setDevelopement(NMALib.DevelopementLevel.CREDENTIALS);
        // The device's ANDROID_ID is handed to NMALib before init.
        NMALib.initFyberUserId(GetDeviceId());

        // Market types without a branch here, such as MARKET_TYPE_APPLE or MARKET_TYPE_BB10, fall
        // through to Store.NONE.
        if (BuildConfig.m_MarketType == BuildConfig.MarketType.MARKET_TYPE_GOOGLE)
            NMALib.init(APP_ID, NMALib.Store.GOOGLE_PLAY,m_MainObject, layout, true);
        else if (BuildConfig.m_MarketType == BuildConfig.MarketType.MARKET_TYPE_AMAZON)
            NMALib.init(APP_ID, NMALib.Store.AMAZON, m_MainObject, layout, true);
        else if (BuildConfig.m_MarketType == BuildConfig.MarketType.MARKET_TYPE_SAMSUNG)
        	NMALib.init(APP_ID, NMALib.Store.SAMSUNG, m_MainObject, layout, true);
        else if (BuildConfig.m_MarketType == BuildConfig.MarketType.MARKET_TYPE_NOOK)
        	NMALib.init(APP_ID, NMALib.Store.BARNES_NOBLE, m_MainObject, layout, true);
        else if (BuildConfig.m_MarketType == BuildConfig.MarketType.MARKET_TYPE_NOKIAX)
        	NMALib.init(APP_ID, NMALib.Store.NOKIA, m_MainObject, layout, true);
        else
            NMALib.init(APP_ID, NMALib.Store.NONE, m_MainObject, layout, true);

        // Disable the minimum time checks between placements
        NMALib.setMinTimeChecksDisabled(true);
    }
}

/**
 * Called by the engine: launches the ad of a placement named in settings_ad.xml; the loading flag
 * holds until the ad is dismissed or fails.
 */
public static void launchAd(String sPlacement)
{
	// Set before the launch so didResumeFromPlayHaven already reports true while the ad is
	// pending.
	m_bLoadingAd = true;
	NMALib.launch(sPlacement);
}

public static void launchOfferWall(String sPlacement)
{
	// If the name is unknown or is not an OFFER_WALL placement, the engine is told through
	// nativeOfferWallNotConfigured and nothing is launched.
	Placement placement = NMALib.getPlacement(sPlacement);
	if (placement == null || placement.getType() != NMALib.ADType.OFFER_WALL)
		nativeOfferWallNotConfigured();
	else
		launchAd(sPlacement);
}

public static void onStart()
{
	if(APP_ID != null && APP_ID.length() > 0  )
        NMALib.onStart();

}
/**
 * Nothing is forwarded on restart.
 */
public static void onRestart()
{

}
public static void onPause()
{
	if(APP_ID != null && APP_ID.length() > 0)
        NMALib.onPause();
}

public static void onResume()
{
	if(APP_ID != null && APP_ID.length() > 0) {
        NMALib.onResume();
        if (m_bDidDisplayContent == true) {
            // Returning from displayed content counts as a dismissal
            m_bDidDisplayContent = false;
            m_bLoadingAd = false;
            m_nlastDismissTime = System.currentTimeMillis();

        }
    }
}
public static void onDestroy()
{
	if(APP_ID != null && APP_ID.length() > 0)
        NMALib.onDestroy();
}
 
/**
 * Callbacks from NMALib; they update the static timing flags read by didResumeFromPlayHaven and
 * report outcomes to native code.
 */
private static NMALibDelegate nmaLibDelegate = new NMALibDelegate()
{
	@Override
	public void onConfigurationListLoaded(
			Map<String, Placement> placementsMap, Placement defaultPlacement) {}

	// A failed rewarded video also reports an uncompleted video, and a failed MORE_GAMES placement
	// shows an error message.
	@Override
	public void didFailToLoadAd(String sPlacement, NMALib.ManagerType manager, NMALib.NMAStatus error, NMALib.ADType adType, String sErrMessage) 
	{
		m_bLoadingAd = false;

		m_nlastFailTime = System.currentTimeMillis();
        AdManagerBridge.nativeInterstitialFailed(sPlacement, sErrMessage);

        if(adType == NMALib.ADType.REWARDED_VIDEO)
        {
            nativeDidCompleteVideo(false, false);
        }
        if (adType == NMALib.ADType.MORE_GAMES) {
            AdManagerBridge.nativeShowErrorMsg();
        }

		// Arguments are alternating name/value pairs for the varargs overload; sErrMessage is
		// passed unchanged, even when null.
		FlurryManager.JLogEventWithParameters(
				"ADS_FAILED", 
				PLACEMENT, sPlacement == null ? NA : sPlacement, 
				PROVIDER, manager == null ? NA : manager.toString(),
				AD_TYPE, adType == null ? NA : adType.toString(),
				STATUS, error == null ? NA : error.toString(),
				MESSAGE, sErrMessage,
			    GAME_MODE, "singleplayer");
	}

	@Override
	public void didClickOnAd(String sPlacement, NMALib.ManagerType manager, NMALib.ADType adType) 
	{
		FlurryManager.JLogEventWithParameters(
				"ADS_CLICK", 
				PLACEMENT, sPlacement == null ? NA : sPlacement, 
				PROVIDER, manager == null ? NA : manager.toString(),
				AD_TYPE, adType == null ? NA : adType.toString(),
			    GAME_MODE, "singleplayer");
	}

	@Override
	public void didDisplayAd(String sPlacement, NMALib.ManagerType manager, NMALib.ADType adType) 
	{
		FlurryManager.JLogEventWithParameters(
				"ADS_DISPLAY", 
				PLACEMENT, sPlacement == null ? NA : sPlacement,
				PROVIDER, manager == null ? NA : manager.toString(),
				AD_TYPE, adType == null ? NA : adType.toString(),
				GAME_MODE, "singleplayer");


		m_bDidDisplayContent = true;
		Log.i("DISPLAY", "onInterstitialDisplay");
	}

	@Override
	public void didDismissAd(String sPlacement, NMALib.ManagerType manager, NMALib.NMAStatus status, NMALib.ADType adType)
	{
		m_bLoadingAd = false;
		m_nlastDismissTime = System.currentTimeMillis();
		m_bDidDisplayContent = false;

        if(adType == NMALib.ADType.REWARDED_VIDEO)
        {
            // A rewarded video counts as completed only when the status is
            // NMA_DISMISS_STATUS_COMPLETED.
            nativeDidCompleteVideo(status == NMALib.NMAStatus.NMA_DISMISS_STATUS_COMPLETED, true);
        }

		FlurryManager.JLogEventWithParameters(
				"ADS_DISMISS", 
				PLACEMENT, sPlacement == null ? NA : sPlacement,
				PROVIDER, manager == null ? NA : manager.toString(),
				AD_TYPE, adType == null ? NA : adType.toString(),
				STATUS, status == null ? NA : status.toString(),
				GAME_MODE, "singleplayer");
	}

	@Override
	public void onInterstitialDismissedWithReward(String placement, ArrayList<Reward> rewards)
	{
		FlurryManager.JLogEventWithParameters(
				"ADS_REWARDS",
				PLACEMENT, placement == null ? NA : placement,
				REWARDS, rewards != null ? rewards.toString() : NA,
				GAME_MODE, "singleplayer"
		);
	}



	@Override
	public void onRewardReceived(double rewards, boolean rewardedVideoviewed)
	{
		// The cast truncates: 2.7 grants 2, and 0.5 passes the check yet grants 0.
		if(rewards > 0){
			ReceiptVerifyWrapper.nativeGiveReward((int)rewards);
		}

	}

};

/**
 * Builds a metric string from the tag, the local IP address and the display language.
 */
public static String GetInterstitialMetric(String sTag)
{
	return sTag + ", " + getLocalIpAddress() + "," + Locale.getDefault().getDisplayLanguage();
}


/**
 * Returns the first non-loopback address over all interfaces, formatted by
 * Formatter.formatIpAddress from the address's hashCode. It returns null if there is no such
 * address or a SocketException occurs.
 */
public static String getLocalIpAddress() {
    try {
    	for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) 
        {
    		NetworkInterface intf = en.nextElement();
            for( Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) 
            {
            	InetAddress inetAddress = enumIpAddr.nextElement();
                if (!inetAddress.isLoopbackAddress()) 
                {
                	String sIpAddress = Formatter.formatIpAddress(inetAddress.hashCode());
                	Log.i("getLocalIpAddress", "***** IP=" + sIpAddress);
                    return sIpAddress;
                }
            }
        }
    } 
    catch (SocketException ex) 
    {
    	Log.e("getLocalIpAddress", ex.toString());
    }
    return null;
}

public static String GetDeviceId() 
{
	  // Reads ANDROID_ID through the application context.
	  return Settings.Secure.getString(m_MainObject.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
}

/**
 * True while an ad is loading, within 10 s of the last failure, or within 3 s of the last
 * dismissal. Example: dismissed 2000 ms ago gives true; dismissed 4000 ms ago, with no failure in
 * the last 10 s and nothing loading, gives false.
 */
public static boolean didResumeFromPlayHaven()
{
	long nCurrentTime = System.currentTimeMillis();
	if(nCurrentTime - m_nlastFailTime < 10000 || m_bLoadingAd || (nCurrentTime - m_nlastDismissTime < 3000))
	{
		return true;
	}
	return false;
}

}
