/*
 * Shared constants: the User-Agent header name, update and server field names, log tags and the
 * session cookie prefix. It also holds two enums that tie numeric ids to SDK modules and to app
 * markets. Each enum fills a static map from id to constant when the class loads, so `get(int)`
 * turns a number from outside back into a constant.
 */
package com.zenlelor.nusdk.core;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class Config{

	/**
	 * Header name that NuCore.makeInitCall sets to the WebView user agent.
	 */
	public static final String USER_AGENT	= "User-Agent";
	public static final int CONNECTION_DEFAULT_TIMEOUT = 20000;

	public static final String CMD_CRC		= "crc";
	public static final String UPD_FILE		= "file";
	public static final String UPD_SIZE		= "size";
	public static final String UPD_UNZIP	= "unzip";

	public static final String SERVER_EVENT_TEXT		= "event";
	public static final String SERVER_CURRENT_AD_TEXT	= "ca";
	public static final String SERVER_SESSIONID_TEXT	= "sessionid";
	public static final String SERVER_ADID_TEXT     	= "adid";

	public static final String TAG_DEBUG = "NAMCO_DEBUG";
	public static final String TAG_CORE  = "NUCORE";
	public static final String TAG_NAB   = "NAB_DEBUG";
	public static final String TAG_NLT   = "NLT_DEBUG";
	public static final String TAG_XML = "XML_DEBUG";
	public static final String TAG_CONNECTION = "CONNECTION_DEBUG";
	public static final String TAG_CRYPTO = "CRYPTO_DEBUG";
	public static final String TAG_MARKET = "MARKET_RATING";
	public static final String TAG_EVENTS = "EVENTS_DEBUG";
	public static final String TAG_NAW = "NAW_DEBUG";
	public static final String TAG_NPN = "NPN_DEBUG";
	public static final String TAG_INSTALLER = "INSTALLER_DEBUG";
	
	/**
	 * Prefix of the session cookie name. NuCore adds "_" and the game id, so game id 42 gives
	 * "UNITE_SESSID_42".
	 */
	public static final String SESSION_ID_NAME	= "UNITE_SESSID";


	/**
	 * Modules of the SDK, each with a numeric id. All but Invalid also carry a display name.
	 */
	public static enum eNuModule{
		Invalid				(0),
		Core				(1, "Core"),
		AdBar				(2, "AdBar"),
		AlertWindow			(3, "AlertWindow"),
		LiveTuning			(4, "LiveTuning"),
		MarketRating		(5, "MarketRating"),
		PushNotification	(6, "PushNotification"),
		ServerEvents		(7, "ServerEvents"),
		AdInterstitials     (8, "AdInsterstitials"),
      LocalizedString     (9, "LocalizedString"),
      WebShop         (10, "WebShop");

		private final int id;
		private static final Map<Integer, eNuModule> map = new HashMap<Integer, eNuModule>();
		/**
		 * Stays null for Invalid, the only constant built with the one-argument constructor.
		 */
		private String name = null;

		eNuModule(int id){
			this.id = id;
		};

		eNuModule(int id, String szName){
			this(id);
			name = szName;
		}

		public int getId(){
			return id;
		}

		public String getName(){
			return name;
		}

		/**
		 * Reverse lookup by id. Any id without a constant, such as 11 or -1, gives null.
		 */
		public static eNuModule get(int id){
			return map.get(id);
		}

		static{
			// Runs after every constant exists. The shown ids are all distinct, so no entry
			// overwrites another.
			for ( eNuModule ev : EnumSet.allOf(eNuModule.class) ){
				map.put(ev.getId(), ev);
			}
		}
	}// END eNuModule

	/**
	 * Markets an app can come from. The id is the value NuCore sends to the service directory as
	 * appIDType.
	 */
	public static enum eMarket {
		Unknown 	(0, null),
		Google		(3, "market://details?id="),
		Amazon		(4, "http://www.amazon.com/gp/mas/dl/android?p="),
		Tmobile		(5, null),
		Vcast		(6, null),
		Nook		(7, null);

		private final int id;
		private String urlForRating;
		private static final Map<Integer, eMarket> map = new HashMap<Integer, eMarket>();

		eMarket(int id, String urlForRating) {
			this.id = id;
			this.urlForRating = urlForRating;
		}

		public int getId() {
			return id;
		}
		
		/**
		 * Null for Unknown, Tmobile, Vcast and Nook. The two non-null values end in a query
		 * parameter that still has no value.
		 */
		public String getUrlForRating(){
			return urlForRating;
		}

		public static eMarket get(int id) {
			return map.get(id);
		}

		static {
			for (eMarket m : EnumSet.allOf(eMarket.class)) {
				map.put(m.getId(), m);
			}
		}
	}
}
