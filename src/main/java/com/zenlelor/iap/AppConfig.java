/*
 * Loads key/value IAP settings from an XML resource into a table, compares its store type with a
 * copy that an earlier run saved in app-private storage, and picks which table answers getSetting.
 * Setup must run first. It reads both tables and decides whether the resource or the saved copy is
 * authoritative. It saves the resource table when the two agree or nothing was saved, then derives
 * the static flags from the chosen table. SetupSettings fills the resource table from arrays
 * instead of files, and CleanUp clears both tables and the setup state so Setup can run again; all
 * state is static and shared by every caller.
 */
package com.zenlelor.iap;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the IAP settings from the iap_settings.xml resource and keeps a saved
 * copy of them, so an update installed from a different store keeps using the
 * previously saved settings.
 */
public class AppConfig{
	
	// Supported setting ids and their keys in the settings file
	public static class Setting
	{
		/**
		 * Each constant carries the attribute key used both in the resource file and in the saved
		 * copy, and getSetting looks values up by that key string.
		 */
		public enum ID{
			IAP_TYPE ("iap.type"),
			DISABLE_MARKET ("disable.market"),
			USE_SYSTEM_MSG ("use.system.alert"),
			GOOGLE_PUBLIC_KEY("google.public.key"),
			SAMSUNG_GROUPID("samsung.item.groupId"),
			ENABLE_DEBUG ("debug"),
			// Nokia
			NOKIA_X_FINGERPRINT ("nokiax.sha1.fingerprint"),
            DEPRECATED_GOOGLE_V2("use.deprecated.google_v2"),
            USE_ENCRYPTION("use.encryption");

			public String key;
			ID(String k){
				key = k;
			}
		};
	};

	//resource file information
    static final String IAP_SAVED_SETTINGS_FILE = "iap_settings";
    static final String IAP_PRODUCTS_FILE_EXTENSTION = "xml";
	static final String IAP_SETTINGS_FILE_EXTENSTION = "xml";
	static final String IAP_RES_SETTINGS_FILE_NAME = "iap_settings";
	static final String IAP_RES_PRODUCTS_FILE_NAME = "iap_products";
    // Settings file structure
	private final static String SETTINGS_ENTRY_TAG = "entry";
	private final static String SETTINGS_KEY_ATT = "key";
	private final static String SETTINGS_VALUE_ATT = "value";
	private static final String TAG = "AppConfig";    
	// Nested Enums
	public static enum IAPType{
		UNDEFINED,
		GOOGLE,
        AMAZON,
        SAMSUNG,
        BELMENEX,
        NOKIA_X
	}
	// Application Global Settings
	public static boolean s_bDisableMarket = false;
	public static boolean s_bDevelopementBuild = false;
	public static IAPType s_iapType = IAPType.UNDEFINED; // None IAP application
	// Internal Dependencies
	private static boolean s_bDebugging = false;
    private static boolean s_bUseSystemMsg = true;
    private static boolean s_bUseNative = false;
	private static boolean s_bUseDeprecatedGoogle_v2 = false;
    private static boolean s_bUseEncryption = true;
	/**
	 * The first table holds what ReadSettings or SetupSettings loaded this run, and the second
	 * holds what ReadPreviouslySavedSettings read back from storage.
	 */
	private static Hashtable<String, String> s_SettingsDictionary = new Hashtable<String, String>();
	private static Hashtable<String, String> s_PreviouslySavedSettingsDictionary = new Hashtable<String, String>();
	/**
	 * Chooses which table getSetting reads; Setup sets it to false only when the saved store
	 * differs from the resource store.
	 */
	private static boolean	s_bUseRes = true;
	private static boolean s_bUpdateFromWrongStoreDetected = false;
	/**
	 * Blocks a second Setup and makes getSetting return null until Setup or SetupSettings has run;
	 * CleanUp resets it.
	 */
	private static boolean s_bSetupCalled = false;
	public static boolean isDebugEnabled() {
		return s_bDebugging;
	}
	public static void setDebugEnabled(boolean bDebugging) {
		AppConfig.s_bDebugging = bDebugging;
	}
	public static boolean isNativeEnabled() {
		return s_bUseNative;
	}
	public static void setNativeEnabled(boolean bUseNative) {
		AppConfig.s_bUseNative = bUseNative;
	}
	public static void setUseDeprecatedGoogle_v2(boolean deprecatedGoogleV2){
		s_bUseDeprecatedGoogle_v2 = deprecatedGoogleV2;
	}
	public static boolean isUseDeprecatedGoogle_v2Enabled(){
		return s_bUseDeprecatedGoogle_v2;
	}
    public static void setUseEncryption(boolean encryption){
        s_bUseEncryption = encryption;
    }
	public static boolean isUseEncryption(){
		return s_bUseEncryption;
	}
	static void setDevelopementMode(boolean bDevelopementBuild) {
		AppConfig.s_bDevelopementBuild = bDevelopementBuild;
	}
	// NOTE: Amazon doesn't use the system alert
	public static boolean shouldUseSystemMessage(){
		// An AMAZON store type gives false whatever use.system.alert says.
		return (s_iapType != IAPType.AMAZON) && s_bUseSystemMsg;
	}
    
	public static boolean updateFromWrongStoreDetedted()
	{
		return s_bUpdateFromWrongStoreDetected;
	}
    
	/**
	 * A null table and an absent key both give null, so callers only need one null check.
	 */
	private static String getSetting(Hashtable<String, String> ht, Setting.ID settingIndex)
	{
		String val = null;
		if(ht!=null)
		{
			if(ht.containsKey(settingIndex.key)){
				val = ht.get(settingIndex.key);
			}
		}
        
		return val;
	}
    
	public static String getSetting(Setting.ID settingKey)
	{
		String val = null;
		// Before setup, every lookup returns null with a warning rather than reading a half-filled
		// table.
		if(!s_bSetupCalled){
			Log.w(TAG, "Setup not called" );
			return val;
		}
		// Resource settings, or the saved ones after an update from another store
		if(s_bUseRes)
			val = getSetting(s_SettingsDictionary,settingKey);
		else
			val = getSetting(s_PreviouslySavedSettingsDictionary,settingKey);
        
		return val;
	}
    
	/**
	 * The resource id comes from IAPManager.getIdentifier, where 0 means no such resource. Each
	 * entry start tag that has both key and value attributes is stored, entries missing either are
	 * skipped, and a later duplicate key overwrites an earlier one. A parser or IO error ends
	 * parsing silently and keeps the entries read so far.
	 */
	public static void ReadSettings(Activity act){
		int resID = IAPManager.getIdentifier(IAP_RES_SETTINGS_FILE_NAME, IAP_SETTINGS_FILE_EXTENSTION);
        
		// No resource was found
		if (resID == 0) {
			Log.e(TAG, AppConfig.IAP_RES_SETTINGS_FILE_NAME + "." + AppConfig.IAP_SETTINGS_FILE_EXTENSTION +  " not found");
			return;
		}
        
		XmlResourceParser parser = act.getResources().getXml(resID);
		try {
			do {
				int tag = parser.next();
                
				// E_o_F reached
				if (tag == XmlPullParser.END_DOCUMENT)
					break;
                
				if (tag == XmlPullParser.END_TAG || 
					tag == XmlPullParser.TEXT || 
					tag == XmlPullParser.START_DOCUMENT )
					continue;
                
				if (tag == XmlPullParser.START_TAG) {
					// The tag name is matched without regard to case, but the attribute names key
					// and value must match exactly.
					if (parser.getName().equalsIgnoreCase(SETTINGS_ENTRY_TAG)) {
						String key = null, value = null;
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							final String attName = parser.getAttributeName(i);
							final String attValue = parser.getAttributeValue(i);
                            
							if (attName.equals(SETTINGS_KEY_ATT)){
								key = attValue;
							}else if(attName.equals(SETTINGS_VALUE_ATT)){
								value = attValue;
							}
						} // end for loop
                        
						if (key != null && value != null)
							s_SettingsDictionary.put(key, value);
                        
					} // end if entry tag
				}
			} while (true);
            
		} catch (XmlPullParserException ex) {
		} catch (IOException e) {
		}
	}
    
	public static boolean saveSettings(Activity context) {
		try {
			// Mode 0 is MODE_PRIVATE, so any earlier file is replaced. Each pair is written as two
			// writeUTF strings, key then value, which is the layout ReadPreviouslySavedSettings
			// reads back.
			DataOutputStream ds = new DataOutputStream(context.openFileOutput(IAP_SAVED_SETTINGS_FILE+ "." +IAP_PRODUCTS_FILE_EXTENSTION, 0));
			for (String key : s_SettingsDictionary.keySet()) {
				ds.writeUTF(key);
				ds.writeUTF(s_SettingsDictionary.get(key));
			}
			ds.close();
			return true;
		} catch (IOException e) {
			if(isDebugEnabled()){
				Log.w(TAG,"Exception when saving settings");
				e.printStackTrace();
			}
		}
		return false;
	}
	public static void ReadPreviouslySavedSettings(Activity context){
		String key,value;
		try {
			// On a first run no file exists, so FileNotFoundException is printed and the saved
			// table stays empty.
			DataInputStream ds = new DataInputStream(context.openFileInput(IAP_SAVED_SETTINGS_FILE+ "." +IAP_PRODUCTS_FILE_EXTENSTION));
			if(isDebugEnabled())
				Log.d(TAG,"Reading preaviously saved settings");
            
			// Reads key/value pairs until the end of the file
			while (true) {
				key = ds.readUTF(); value = ds.readUTF();
				boolean bSucess = key != null && value != null;
                
				if (bSucess){
					s_PreviouslySavedSettingsDictionary.put(key, value);
					if(isDebugEnabled())
						Log.d(TAG,"key: " + key + " value: " + value);
				}
				else
					break;
			}
			ds.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    
	/**
	 * A null or unrecognised name maps to UNDEFINED instead of throwing.
	 */
	private static IAPType toIAPType(String storeType){
		try {
			return storeType != null ? Enum.valueOf(IAPType.class, storeType) : IAPType.UNDEFINED;
		} catch (IllegalArgumentException e) {
			return IAPType.UNDEFINED;
		}
	}

	public static void Setup(Activity context){
		if(s_bSetupCalled)
		{
			if(isDebugEnabled())
				Log.e(TAG, "Setup already called" );
			return;
		}

		s_bSetupCalled  = true;

		ReadSettings(context);
		ReadPreviouslySavedSettings(context);

		// from is the store named by the resource file, and to is the store recorded by the last
		// saved copy.
		String storeTypeFrom = getSetting(s_SettingsDictionary,Setting.ID.IAP_TYPE);
		String storeTypeTo = getSetting(s_PreviouslySavedSettingsDictionary,Setting.ID.IAP_TYPE);

		// Stored platform is the name of an IAPType constant
		IAPType from = toIAPType(storeTypeFrom);
		IAPType to = storeTypeTo != null ? Enum.valueOf(IAPType.class, storeTypeTo) : IAPType.UNDEFINED;

		// With no store in the resource, the market is disabled and Setup returns early, leaving
		// the other flags at their defaults.
		if(from == IAPType.UNDEFINED)
		{
			Log.e(TAG, "IAP Setting not found." +  "Use disable market setting." + 
				  "If your setting is set to NONE," + "please update the file and specify the store");
			Log.e(TAG, "IApManager - Market disabled");
			s_bDisableMarket = true;
			return;
		}else
		{
			boolean bSaveSettings;
			// For example, resource GOOGLE and saved AMAZON mean the saved table is used, the
			// wrong-store flag is raised and nothing is saved. GOOGLE in both, or nothing saved,
			// means the resource table is used and then saved.
			if(to != IAPType.UNDEFINED)
			{
				if(to != from)
				{
					// Update came from a different store: use the last saved settings
					s_bUseRes = false;
					s_bUpdateFromWrongStoreDetected = true;
					bSaveSettings = false;
				}else
				{
					s_bUseRes = true;
					bSaveSettings = true;
				}
			}else
			{
				// Nothing saved yet: use the resource settings
				s_bUseRes = true;
				bSaveSettings = true;
			}
			//then save the new settings
			if(bSaveSettings)
				saveSettings(context);
		}
        
		// From here every value goes through getSetting, so it comes from whichever table was
		// chosen above; after a wrong-store update, s_iapType takes the saved store.
		String iapType = getSetting(Setting.ID.IAP_TYPE);
		if(iapType == null) Log.w(AppConfig.class.getSimpleName(),"iap.type setting not found");
		else s_iapType = Enum.valueOf(AppConfig.IAPType.class,iapType);
        
		String disableMarket = getSetting(Setting.ID.DISABLE_MARKET);
		if(disableMarket == null) Log.w(AppConfig.class.getSimpleName(),"disable.market setting not found");
		else s_bDisableMarket = disableMarket.equalsIgnoreCase("TRUE");
        
		String useSystemMsg = getSetting(Setting.ID.USE_SYSTEM_MSG);
		if(useSystemMsg == null) Log.w(AppConfig.class.getSimpleName(),"use.system.alert setting not found");
		else s_bUseSystemMsg = useSystemMsg.equalsIgnoreCase("TRUE");
        
		String debugStr = getSetting(Setting.ID.ENABLE_DEBUG);
		if(debugStr == null) Log.w(AppConfig.class.getSimpleName(),"debug setting not found");
		else s_bDebugging = debugStr.equalsIgnoreCase("TRUE");

		String useGoogle_v2Setting = getSetting(Setting.ID.DEPRECATED_GOOGLE_V2);
		if(useGoogle_v2Setting == null) Log.w(AppConfig.class.getSimpleName(),"debug setting not found");
		else s_bUseDeprecatedGoogle_v2 = useGoogle_v2Setting.equalsIgnoreCase("TRUE");

        String useEncryption = getSetting(Setting.ID.USE_ENCRYPTION);
        if(useEncryption == null) Log.w(AppConfig.class.getSimpleName(),"debug setting not found");
        else s_bUseEncryption = useEncryption.equalsIgnoreCase("TRUE");
	}
    /**
     * Keys and values are paired by index, so values needs at least as many elements as keyValues.
     * The setup flag is set without reading any file, so lookups use this table. disable.market is
     * not read here.
     */
    public static void SetupSettings(String keyValues[],String values[]){
        for (int i = 0; i < keyValues.length; i++) {
            s_SettingsDictionary.put(keyValues[i], values[i]);
        }
        s_bSetupCalled = true;
        s_bUseRes = true;
        
		if(getSetting(Setting.ID.IAP_TYPE) != null) s_iapType = Enum.valueOf(AppConfig.IAPType.class, getSetting(Setting.ID.IAP_TYPE));
		
		if(getSetting(Setting.ID.USE_SYSTEM_MSG) != null) s_bUseSystemMsg = getSetting(Setting.ID.USE_SYSTEM_MSG).equalsIgnoreCase("TRUE");
		
		if(getSetting(Setting.ID.ENABLE_DEBUG) != null) s_bDebugging = getSetting(Setting.ID.ENABLE_DEBUG).equalsIgnoreCase("TRUE");

		if(getSetting(Setting.ID.DEPRECATED_GOOGLE_V2) != null) s_bUseDeprecatedGoogle_v2 = getSetting(Setting.ID.DEPRECATED_GOOGLE_V2).equalsIgnoreCase("TRUE");

        if(getSetting(Setting.ID.USE_ENCRYPTION) != null) s_bUseEncryption = getSetting(Setting.ID.USE_ENCRYPTION).equalsIgnoreCase("TRUE");
    }
    //clean up iap data from memory
	public static void CleanUp(){
		// Static flags such as s_iapType and s_bDisableMarket keep their current values.
		s_SettingsDictionary.clear();
		s_PreviouslySavedSettingsDictionary.clear();
		s_bUseRes  = true;
		s_bUpdateFromWrongStoreDetected = false;
		s_bSetupCalled = false;
	}
}
