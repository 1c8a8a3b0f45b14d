/*
 * Static entry point of the SDK that holds all session state in static fields. `init` stores the
 * config, creates a Handler on the main looper and reads the WebView user agent. It then starts a
 * background thread that loads localized strings, asks the service directory (SDR) for the game
 * id, AdMob id, live flag and service URLs, and sends UNITE.INIT to obtain a session cookie. That
 * order matters: `makeInitCall` needs the game id and the "Register Event" URL that
 * `parseResponseFromSDR` fills in. Activity lifecycle hooks track foreground state, pause or
 * reload ads, report push-notification clicks once init has succeeded, and clear the state on
 * destroy. Errors reach the single registered listener through `notifyErrorListener`, which shares
 * a lock with `registerListener`.
 */
package com.zenlelor.nusdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zenlelor.nusdk.adbar.AdBar;
import com.zenlelor.nusdk.alertwindow.AdInterstitials;
import com.zenlelor.nusdk.alertwindow.AlertWindow;
import com.zenlelor.nusdk.core.Config.eNuModule;
import com.zenlelor.nusdk.pushnotification.AbstractC2DMPushNotificationReceiver;
import com.zenlelor.util.LocalizedString.LocalizedStringManager;
import com.zenlelor.util.Utils;
import com.zenlelor.util.log.UtilLog;
import com.zenlelor.util.net.WebConnection;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NuCore {
	
	/**
	 * Only one listener is kept. `registerListener` replaces it under `userListenerLock`.
	 */
	static NuListener	userListener						= null;
	static NuCallBack m_npnCB = null;
	
	/**
	 * Set only by `makeInitCall`, and true only when a session cookie came back. `reset` clears
	 * it.
	 */
	static boolean		bInitSuccessfull					= false;

	private static String strSessionId							= null;
	/**
	 * Stays -1 until the SDR response is parsed. It is sent as `values[game_id]` and used in the
	 * session cookie name.
	 */
	private static int nGameId									= -1;

	private static String strGameKey							= null;
	static int 	nPlatformId						= -1;

	private static String sAdMobID								= "";							//AdMob ID
	/**
	 * False until the SDR answers with `liveGame` equal to 1, so `isTestMode` reports true before
	 * that.
	 */
	private static boolean bLiveGame							= false;
	private static String strUserAgent							= null;

	/**
	 * `isInApplication` needs both this and `isForeground` to be true.
	 */
	private static boolean isStarted							= false;
	static boolean isForeground								= false;
	/**
	 * One-shot flag: the next `onResume` reports a push click and clears it.
	 */
	private static boolean bSendPushClickEvent					= false;
	static ConfigInfo configInfo							= null;

	private static Activity m_mainActivity								= null;
	private static Handler m_Handler									= null;
	
	private class DeviceType{
		public static final int Android	= 2;
	}

	/**
	 * JSON field names of the SDR response, plus the service names used as keys in the `Servers`
	 * map.
	 */
	private class SDRKEYS{
		private static final String GAMEID			= "game_id";
		private static final String LIVEGAME		= "liveGame";
		private static final String ADMOBID			= "admobid";
	
		private static final String SECRET				= "secret_key";
		
		private static final String TAPJOYID 			= "TapJoyID";
		private static final String TAPJOYKEY 			= "TapJoyKey";
		private static final String TOKENWALLET 		= "RequestWallet";
		private static final String TOKENOFFER	 		= "ProcOffer";
		
		private static final String NPN 				= "Push";
		private static final String NAB 				= "Ad-Bar";
		private static final String NLT 				= "Live Tuning";
		private static final String NAW 				= "Alert Window";
		private static final String REGISTER 			= "Register Event";
		private static final String SERVICES 			= "services";
		private static final String SERVICE_TYPE	 	= "service_type";
		private static final String SERVICE_URL 		= "url";
	
	}

	class Save{
		public static final String FILENAME = "unite.ini";
		public class Key{
			public static final String SESSION_ID = "session_id";
		}
	}

	private static final int nVerMajor = 2;
	private static final int nVerMinor = 2;

	/**
	 * Default `gameKey` of `ConfigInfo` and the encryption key for the UNITE.INIT request.
	 */
	private static final String UNITE_INIT_KEY	= "0123456789ABCDEF";

	/**
	 * Turns a module into the service name under which the SDR stores its URL; for example AdBar
	 * gives "Ad-Bar". Modules without a service give "", which `Servers.getServerUrl` only
	 * resolves if a service with an empty name was listed.
	 */
	public static String getSdrKeyForModuleId(eNuModule eModule){
		if (eModule.getId() == eNuModule.AdBar.getId())				return SDRKEYS.NAB;
		if (eModule.getId() == eNuModule.PushNotification.getId()) 	return SDRKEYS.NPN;
		if (eModule.getId() == eNuModule.AlertWindow.getId()) 		return SDRKEYS.NAW;
		if (eModule.getId() == eNuModule.LiveTuning.getId()) 		return SDRKEYS.NLT;
		if (eModule.getId() == eNuModule.ServerEvents.getId()) 		return SDRKEYS.REGISTER;
		return "";
	}
	
	/**
	 * Inverse of `getSdrKeyForModuleId`. An unknown name gives null.
	 */
	private static eNuModule getModuleIdForSdrKey(String szKey){
		if (szKey.equals(SDRKEYS.NAB)) return eNuModule.AdBar;
		if (szKey.equals(SDRKEYS.NPN)) return eNuModule.PushNotification;
		if (szKey.equals(SDRKEYS.NAW)) return eNuModule.AlertWindow;
		if (szKey.equals(SDRKEYS.NLT)) return eNuModule.LiveTuning;
		if (szKey.equals(SDRKEYS.REGISTER)) return eNuModule.ServerEvents;
		return null;
	}
	
	/**
	 * NuCore has been successfully initialized and is ready for data flow
	 * @return true if NuCore is ready for data flow
	 */
	public static boolean isInitSuccessfull(){
		return bInitSuccessfull;
	}
	
	/**
	 * @return the Google AdMob ID
	 */
	public static String getAdMobID(){
		return sAdMobID;
	}

	public static boolean isTestMode(){
		return !bLiveGame;
	}
	
	@SuppressWarnings("unused")
	private static void setSessionId(String sessionId){
		strSessionId = sessionId;
	}
	
	public static String getSessionId(){
		return strSessionId;
	}

	public static int getGameId(){
		return nGameId;
	}
	
	public static int getPlatformId(){
		return nPlatformId;
	}
	public static String getGameKey(){
		return strGameKey;
	}
	
	public static String getUserAgent(){
		return strUserAgent;
	}

	/**
	 * Built from the two constants, so it returns "2.2". It is sent as `values[unite_ver]`.
	 */
	public static String getVersion(){
		return nVerMajor + "." + nVerMinor;
	}
	
	private static Application app								= null;
	public static Application getApplication(){
		return app;
	}

	/**
	 * `configInfo` is null until `init` runs, so calling this earlier throws NullPointerException.
	 */
	public static Config.eMarket getMarket() {
		return configInfo.market;
	}

	public static String getServerUrl(String szServiceName){
		return Servers.getServerUrl(szServiceName);
	}

	/**
	 * @brief registers a class to hear specific NUSDK callback events.
	 * @param userObj class interested in NUSDK callback events
	 */
	public static void registerListener(NuListener userObj){
		synchronized(userListenerLock) {
			userListener = userObj;
		}
	}
	private static Object userListenerLock = new Object();

	/**
	 * @return the {@link ConfigInfo} object passed in to NuCore.init
	 */
   public static ConfigInfo getConfigInfo(){
		return configInfo;
	}

   /**
    * Loads the five language files only when the probe string is missing. The init thread calls
    * this on every retry, and the probe stops the files from loading twice.
    */
   public static void initNUStrings(Context context) {
       LocalizedStringManager.init(context, null /*Need to provide a path to the central str file*/);

       if (!isNUStringsLoaded()) {
           LocalizedStringManager.loadStringFile("NUSDK_English.str", Locale.ENGLISH);
           LocalizedStringManager.loadStringFile("NUSDK_French.str", Locale.FRENCH);
           LocalizedStringManager.loadStringFile("NUSDK_Italian.str", Locale.ITALIAN);
           LocalizedStringManager.loadStringFile("NUSDK_German.str", Locale.GERMAN);
           LocalizedStringManager.loadStringFile("NUSDK_Spanish.str", new Locale("es"));
       }
   }

   /**
    * Uses the OK_BUTTON entry as the probe: a non-null lookup means the string files are already
    * in.
    */
   public static boolean isNUStringsLoaded(){
      return LocalizedStringManager.getLocalizedString("OK_BUTTON", null) != null;
   }

	/**
	 * @brief Initializes the NUSDK core and loads the SDR service with the config info provided
	 * @param config a NuCore.ConfigInfo configuration object
	 * @param mainactivity the Activity passed in typically from the onCreate method
	 * @param userObj the object interested in NuAPI status.
	 */
	public static void init(ConfigInfo config, final Activity mainactivity, NuListener userObj){
		// These fields are set before the early return below. A failed WebView creation therefore
		// leaves `configInfo` and the handler set, but starts no listener and no thread.
		configInfo = config;
		isStarted = true;
		app = mainactivity.getApplication();
		m_mainActivity = mainactivity;
		// Bound to the main looper, so `makeInitCall` can post listener callbacks to the UI
		// thread.
		m_Handler = new Handler(m_mainActivity.getMainLooper());
		strGameKey = configInfo.gameKey;
		nPlatformId = DeviceType.Android;

		try{
			// The WebView exists only to read its user agent string, which is later sent as a
			// header.
			strUserAgent = new WebView(mainactivity).getSettings().getUserAgentString();
		}catch(Exception e){
			UtilLog.e(Config.TAG_CORE, "NuCore failed to init (probably due to low memory).");
			return;
		}

		registerListener(userObj);
		
		UtilLog.clearLogFile();//clearing log file if opted for before thread starts making log entries.

		// Each attempt loads strings, queries the SDR and sends UNITE.INIT. Success ends the loop;
		// otherwise the thread sleeps the retry delay and tries again.
		Thread NUSDK = new Thread("NuSdk.init"){
			public void run(){
				while(true){
					boolean noError = false;
					try{
					   NuCore.initNUStrings(mainactivity);
						getServersFromSDR(mainactivity, NuCore.configInfo.market.getId(), NuCore.nPlatformId);
						NuError error = makeInitCall(mainactivity, NuCore.configInfo.appVersion, NuCore.configInfo.carrierId, NuCore.nPlatformId);
						notifyErrorListener(error);
						if(error == null){
							noError = true;
						}
					}catch(Exception ex){
						// Any exception in an attempt is wrapped as InternalException with the
						// cause attached. The loop then goes on to the retry check.
						String error = "Unhandled exception with message \"" + ex.getLocalizedMessage() + "\"";
						ex.printStackTrace();
						UtilLog.print(UtilLog.eOutTarget.LogAndFile, Log.ERROR, Config.TAG_CONNECTION, error);
						CoreErrors.InternalException e = new CoreErrors.InternalException(error);
						e.e = ex;
						notifyErrorListener(e);
					}
					// A delay of -1 ends the loop after the first attempt, whether it failed or
					// not.
					if(NuCore.m_nNuCoreInitRetryDelay == -1){break;};
					if(!noError){
						
						// The delay is in seconds: the default of 30 sleeps 30000 ms.
						try{Thread.sleep(NuCore.m_nNuCoreInitRetryDelay * 1000);}catch (Exception e) {}
					}
					else break;
				}
			}
		};

		NUSDK.start();

	}

	/**
	 * Queries the service directory. With the Google market and Android this sends
	 * `?appID=<package>&appIDType=3&devID=<udid>&devIDType=2`.
	 */
	static void getServersFromSDR(Activity mainactivity, int app_id_type, int dev_id_type){//You'll need this data for any service (NAW NPN NAD NLT)
        WebConnection connection = new WebConnection();
        connection.enableEncryption(true);
        connection.setEncryptionKey("0123456789ABCDEF");
        
        String params = String.format("?appID=%s&appIDType=%s&devID=%s&devIDType=%s", app.getPackageName(), app_id_type, Utils.getUDID(mainactivity), dev_id_type);
        UtilLog.d("NuCore", "SDR Request: " + Servers.SDR + params);
        connection.sendRequest(Servers.SDR + params);
        NuError error = connection.waitForServerResponse();
        // A request error is only logged. The body is still handed to the parser.
        if(error != null){
            UtilLog.d("NuCore", "SDR Error: " + error.details);
        }
        String sdrResponse = connection.getResponseBody();
        UtilLog.d("NuCore", "SDR Response: " + sdrResponse);	
        parseResponseFromSDR(sdrResponse);
	    connection.stopConnection();
	}
	
	/**
	 * Reads fields in this order. A missing or mistyped field throws JSONException, which stops
	 * the parse, so later fields keep their earlier values.
	 */
	private static void parseResponseFromSDR(String inputXML){
		try {
			JSONObject jObj = new JSONObject(inputXML);
			nGameId = jObj.getInt(SDRKEYS.GAMEID);
			sAdMobID = jObj.getString(SDRKEYS.ADMOBID);
			
			int liveGame = jObj.getInt(SDRKEYS.LIVEGAME);
			bLiveGame = (liveGame == 1);
			
			JSONArray jArray = jObj.getJSONArray(SDRKEYS.SERVICES);
				for(int i=0, len=jArray.length(); i<len; i++){
					JSONObject serviceObj = jArray.getJSONObject(i);
					// Each service entry is stored by its `service_type`. Entries with an empty or
					// null URL are skipped by `setServerUrl`.
					Servers.setServerUrl(serviceObj.getString(SDRKEYS.SERVICE_TYPE), serviceObj.getString(SDRKEYS.SERVICE_URL));
				}
				UtilLog.d("test","test");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	static NuError makeInitCall(Activity mainactivity, String appVersion, String carrierId, int platformID){//You'll need this.sessionid for any call (with a couple of exception)
		// Sent as the resolution, for example "480x800".
		int width = mainactivity.getWindowManager().getDefaultDisplay().getWidth();
		int height = mainactivity.getWindowManager().getDefaultDisplay().getHeight();

		WebConnection connection = new WebConnection();
		connection.addHeader(Config.USER_AGENT, getUserAgent());
		connection.enableEncryption(true);
		connection.setEncryptionKey(NuCore.UNITE_INIT_KEY);

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("type", "UNITE.INIT");
		parameters.put("values[game_id]", "" + nGameId);
		parameters.put("values[os_name]", Utils.getOSCodename());
		parameters.put("values[os_ver]", Utils.getOSVersion());
		parameters.put("values[resolution]", width + "x" + height);
		parameters.put("values[carrier_id]", carrierId);
		parameters.put("values[platform_id]", "" + nPlatformId);
		parameters.put("values[lang]", Utils.getLocale());
		parameters.put("values[model]", Utils.getModel());
		parameters.put("values[app_ver]", appVersion);
		parameters.put("values[manufacturer]", Utils.getManufacturer());
		parameters.put("values[unite_ver]", NuCore.getVersion());
		parameters.put("values[udid]", Utils.getUDID(mainactivity));
		parameters.put("values[legacy_udid]", Utils.getUDID(mainactivity));

		// The keys and values come from the same unmodified HashMap, so its iteration order pairs
		// the i-th name with the i-th value.
		String[] param_name = (String[])parameters.keySet().toArray(new String[parameters.keySet().size()]);
		String[] param_value = (String[])parameters.values().toArray(new String[parameters.values().size()]);

		// Without a network, nothing is sent and NetworkUnavailable is returned, so the init
		// thread retries later.
		if(!Utils.isNetworkAvailable(mainactivity)){
			NuError error = new CoreErrors.NetworkUnavailable();
			notifyErrorListener(error);
			return error;
		}

		// The target URL comes from the SDR under "Register Event". `getServersFromSDR` must have
		// run first.
		connection.sendRequest(getServerUrl(SDRKEYS.REGISTER), param_name, param_value);
		connection.waitForServerResponse();

		// The session id is read from the cookie before the error check, so it may be stored even
		// when the call then reports an error.
		Cookie sessCookie = connection.getCookie(Config.SESSION_ID_NAME+"_"+nGameId);

		if(sessCookie != null)
		{
			strSessionId = sessCookie.getValue();
		}

		if(connection.getError()!= -1){
		    return new CoreErrors.Initialize();
		}

		connection.stopConnection();
    	// Success means only that a session id exists, whether from this call or from an earlier
    	// one.
    	bInitSuccessfull = (strSessionId != null);
    	
    	// The result goes to the listener on the main thread through the handler made in `init`.
    	if(userListener != null && m_Handler != null)
        {
    		m_Handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(bInitSuccessfull)
						userListener.onNotify(new CoreEvents.CoreInitSuccess());
					else
						notifyErrorListener(new CoreErrors.Initialize("Core Failed to Retrieve Session ID") );
				}
			});
        }

		// Null on success; the init loop stops retrying when it sees null.
		return bInitSuccessfull ? null : new CoreErrors.Initialize("Core Failed to Retrieve Session ID");
	}
	
	/**
	 * Makes the next `onResume` report a push click even if the intent has no "onClick" extra.
	 */
	public static void sendPushClickEvent() {
		bSendPushClickEvent = true;
	}

	public static void onCreate(Activity mainactivity){
		UtilLog.d(Config.TAG_CORE, "onCreate");
		isStarted = true;
	}

	public static void onStart(Activity mainactivity){
		UtilLog.d(Config.TAG_CORE, "onStart");
	}

	public static void onResume(final Activity mainactivity, final RelativeLayout gameLayout){
		UtilLog.d(Config.TAG_CORE, "onResume");

		// The activity is simply marked foreground unless a push click is pending, from either the
		// flag or the intent extra.
		if (!bSendPushClickEvent &&
		     (   mainactivity == null
		      || mainactivity.getIntent() == null
		      || !mainactivity.getIntent().hasExtra("onClick")
		      )
			) {
			isForeground = true;
		}
		else {
			// Both markers are cleared first, so a later resume does not report the same click
			// twice.
			bSendPushClickEvent = false;
			mainactivity.getIntent().removeExtra("onClick");

			Thread pushClick = new Thread("PUSH.CLICK") {
				public void run() {
					// Polls once per second until init succeeds, because the report needs the
					// session and the server URL.
					while (!isInitSuccessfull()) {
						try {
							sleep(1000);
						}
						catch (Exception e) {
						}
					}

					NuCore.sendPushClickEventRequest();

					// Update in-app status and execute callback to inform other SDK's
					isForeground = true;
					pushCallback();
				}
			};

			pushClick.start();
		}
		
		//AdBar Resume call
		if(gameLayout != null){
			AdBar.reload(gameLayout);
		}
		
		//AdInterstitials Resume Call
		AdInterstitials.onResume();
	}

	public static void onPause(Activity mainactivity){
		UtilLog.d(Config.TAG_CORE, "onPause");
		
		AdBar.pauseAdvert(true);
	}

	public static void onStop(Activity mainactivity){
		UtilLog.d(Config.TAG_CORE, "onStop");

		isForeground = false;
	}

	public static void onRestart(Activity mainactivity){
		UtilLog.d(Config.TAG_CORE, "onRestart");
	}

	public static void onDestroy(Activity mainactivity){
		UtilLog.d(Config.TAG_CORE, "onDestroy");
        // After stopping ads and alert windows, `reset` clears the session fields. The listener,
        // `configInfo`, AdMob id, live flag and server map are not cleared.
        AdBar.stop();
        AlertWindow.stopAll();
		reset();
	}
	
	/**
	 * Encrypted with the game key and sent to the "Register Event" URL. For example, campaign 17
	 * while in the app gives `?type=PUSH.CLICK&campaign_id=17&state=in`. The response is waited
	 * for but not read.
	 */
	public static void sendPushClickEventRequest() {
        WebConnection connection = new WebConnection();
		connection.addUniteInitHeader();
		connection.enableEncryption(true);
		connection.setEncryptionKey(getGameKey());

	    String url = getServerUrl(SDRKEYS.REGISTER)
        	    	 + String.format("?type=PUSH.CLICK&campaign_id=%s&state=%s",
        	    		AbstractC2DMPushNotificationReceiver.getCampaignId(), isInApplication()?"in":"out");
	    connection.sendRequest(url);
        connection.waitForServerResponse();
	}

	/**
	 * @brief Sets the callback invoked after a push notification click has been reported
	 */
	public static void setPushCallback(NuCallBack cb) {
		m_npnCB = cb;
	}

	protected static void pushCallback(){
		if (m_npnCB != null) {
			m_npnCB.invoke();
		}
	}

	public static boolean isInApplication(){
		// The non-short-circuit `&` gives the same result as `&&` here, because both operands are
		// plain fields.
		return isStarted & isForeground;
	}

	public static void invokeStaticMethodVoid(String szClassName, String szMethodName) {
		invokeStaticMethodVoid(szClassName, szMethodName, new Class[0], new Object[0]);
	}

	/**
	 * Calls a static method by class and method name. The class object passed as receiver is
	 * ignored for static methods. Any failure, including exceptions thrown by the method itself,
	 * is caught and reported to the listener.
	 */
	public static void invokeStaticMethodVoid(String szClassName, String szMethodName, Class<?>[] oArgs, Object[] aArgs) {
		try {
			Class<?> cls = Class.forName(szClassName);
			Method mthd = cls.getDeclaredMethod(szMethodName, oArgs);
			mthd.invoke(cls, aArgs);
		}
		catch (Exception e) {
			CoreErrors.InternalException ex = new CoreErrors.InternalException("Class of method not found: " + e.getMessage());
			ex.e = e;
			notifyErrorListener(ex);

			UtilLog.e(Config.TAG_CORE, "Class of method not found: " + e.getMessage());
		}
	}

	public static int invokeStaticMethodInt(String szClassName, String szMethodName) {
		return invokeStaticMethodInt(szClassName, szMethodName, new Class[0], new Object[0]);
	}

	/**
	 * Integer.MIN_VALUE means either a failure, which was reported, or a non-Integer result, which
	 * was not.
	 */
	public static int invokeStaticMethodInt(String szClassName, String szMethodName, Class<?>[] oArgs, Object[] aArgs) {
		try {
			Class<?> cls = Class.forName(szClassName);
			Method mthd = cls.getDeclaredMethod(szMethodName, oArgs);
			Object oRet = mthd.invoke(cls, aArgs);
			if (oRet instanceof Integer) {
				return (Integer) oRet;
			}
		}
		catch (Exception e) {
			CoreErrors.InternalException ex = new CoreErrors.InternalException("Class of method not found: " + e.getMessage());
			ex.e = e;
			notifyErrorListener(ex);

			UtilLog.e(Config.TAG_CORE, "Class of method not found: " + e.getMessage());
		}

		return Integer.MIN_VALUE;
	}

	public static String invokeStaticMethodString(String szClassName, String szMethodName) {
		return invokeStaticMethodString(szClassName, szMethodName, new Class[0], new Object[0]);
	}

	/**
	 * Null means a failure, a non-String result, or a method that returned null.
	 */
	public static String invokeStaticMethodString(String szClassName, String szMethodName, Class<?>[] oArgs, Object[] aArgs) {
		try {
			Class<?> cls = Class.forName(szClassName);
			Method mthd = cls.getDeclaredMethod(szMethodName, oArgs);
			Object oRet = mthd.invoke(cls, aArgs);
			if (oRet instanceof String) {
				return (String) oRet;
			}
		}
		catch (Exception e) {
			CoreErrors.InternalException ex = new CoreErrors.InternalException("Class of method not found: " + e.getMessage());
			ex.e = e;
			notifyErrorListener(ex);

			UtilLog.e(Config.TAG_CORE, "Class of method not found: " + e.getMessage());
		}

		return null;
	}

	/**
	 * Restores the defaults of the session fields only. `configInfo` and the registered listener
	 * stay.
	 */
	private static void reset(){
		bInitSuccessfull = false;
		strSessionId = null;
		nGameId = -1;
		strGameKey = null;
		nPlatformId = -1;
		strUserAgent = null;
		isStarted = false;
		isForeground = false;
		bSendPushClickEvent = false;
	}

	/**
	 * The configuration info for NuCore.init: the main class, the main icon (shown on push
	 * notifications), the application version, the game key and the market.
	 */
	public static class ConfigInfo {
		public Class<?> 		MAIN_CLASS 			= null;
		public int       	MAIN_ICON 			= 0;
		public int 				gameId 				= -1;
		public String 			gameKey 			= UNITE_INIT_KEY;

		/**
		 * Package-private with the default "unknown". It is sent as `values[carrier_id]`.
		 */
		String carrierId = "unknown";

		public Config.eMarket	market	= Config.eMarket.Unknown;
      public String       appVersion;

    	public ConfigInfo(Class<?> main, int icon, String appVersion, String gameKey, Config.eMarket market){
    		MAIN_CLASS = main;
    		MAIN_ICON = icon;
            this.appVersion = appVersion;
    		this.gameKey = gameKey;

    		this.market = market;
    	}
   } //END ConfigInfo Class

	/**
	 * Service URLs from the SDR response, keyed by service name. The map is filled by
	 * `parseResponseFromSDR` and read through `getServerUrl`.
	 */
	public static class Servers{
		private static String SDR = "http://nu.namcowireless.com/unite/index.php/api/ServiceRedirector";

		private static final Map<String, String> map = new HashMap<String, String>();

		private static String getFinalUrl(String url){
			if(!url.toLowerCase().startsWith("http")) url = "http://" + url;

			return url;
		}

		private static void setServerUrl(String service_name, String url){
			// Null or empty URLs are ignored. A repeated service name overwrites the earlier URL.
			if(url != null && !url.equals("")){
				map.put(service_name, getFinalUrl(url));
			}
		}

		public static String getServerUrl(String service_name){
			// Null for any service the SDR did not list.
			return map.get(service_name);
		}

		/** Points the service directory (SDR) at another address; the address above is the default. */
		public static void setSdrUrl(String url){
			// Takes effect only if called before the init thread reaches `getServersFromSDR`.
			SDR = url;
		}
	}
	
	public static void SetNuCoreRetryDelay(int nSeconds){
		// The init loop reads this after every attempt, so a new value applies from the next check
		// on.
		m_nNuCoreInitRetryDelay = nSeconds;
	}
	
	
	/** Time in seconds that NuCore will wait before calling the Init method again, if it failed
	 * to initialize.
	 * If set to -1 there won't be a retry
	 */
	static int m_nNuCoreInitRetryDelay = 30; //30s by default

	/**
	 * A null error or a missing listener does nothing. Exceptions thrown by the listener are
	 * caught and logged, so they cannot end the init thread.
	 */
	public static void notifyErrorListener(NuError error){
		synchronized(userListenerLock) {
			if(userListener != null && error != null){
				try {
					userListener.onError(error);
				} catch (Exception e) {
					e.printStackTrace();
					UtilLog.print(UtilLog.eOutTarget.LogAndFile, Log.ERROR, Config.TAG_CONNECTION, "Exception in user code in nuCore userListner. " + e.toString() + "\n");
				}
			}
		}
	}

} //END NuCore Class
