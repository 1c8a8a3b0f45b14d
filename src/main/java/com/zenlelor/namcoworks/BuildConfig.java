package com.zenlelor.namcoworks;

public class BuildConfig {

	public static boolean m_bEnableMSADebug = false;
	public static boolean m_bEnableMSAAutoLogin = false;
	public static boolean m_bEnableQueueEvebt = true;
	
	public static boolean m_bAddMSA = false;			
	public static boolean m_bAddTokens = false;		
	public static boolean m_bAddIAP = false;			
	public static boolean m_bAddFacebook = true;		
	public static boolean m_bAddTwitter = false;
	
	public enum MarketType
	{
		MARKET_TYPE_GOOGLE,
		MARKET_TYPE_NOOK,
		MARKET_TYPE_SAMSUNG,
		MARKET_TYPE_AMAZON,
		MARKET_TYPE_APPLE,
		MARKET_TYPE_BELMENEX,
		MARKET_TYPE_NOKIAX,
		MARKET_TYPE_BB10
	};
	
	public static MarketType m_MarketType = MarketType.MARKET_TYPE_GOOGLE;
	public static String m_marketUrl = "market://details?id=";
	
	// ID to be used when requesting an MSA TOKEN
	public static String m_AppID_ForTokenServer = "";
	
	//FLAGS used to enable/disable additional features in the game
	public static boolean m_bEnableIAPTokensDebug = false;		//enables the iap debugging from the package name
	public static boolean m_bEnableController = false;			//enables taking input from a controller
	public static boolean m_bPollingModeController = false;
	public static boolean m_bTouchFirstMove = false;			//does the first touch act as a move
	
	public static boolean m_bUseUniqueUDID = false;
	
	public static boolean m_bRemovePushNotification = true;
	public static boolean m_bEnableLocalNotification = true;

	public static boolean m_bRemoveAds = false;
	public static boolean m_bAddJanus = false;
    public static boolean m_bAddCrashlytics = false;
	
	public static boolean m_bAddRateMe = true;

}
