/*
 * Holds the device and registration details sent to the push-notification server. Server address
 * and game id are static and shared by every instance, while token, user id, device name and
 * version, timezone, language, sender id and game data belong to each instance. The three-argument
 * constructor fills the device fields from the platform. The no-argument constructor leaves those
 * fields null, because nothing else sets them.
 */
package com.norvitra.nwutilitylib.PushNotifications;

import android.os.Build;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Locale;

public class NwGCMDataObject {

	/**
	 * Static, so the constructor or setServerAddress on any instance changes the value that all
	 * instances see.
	 */
	private static String m_sServerAddress = null;
	private static String m_sGameId = null;
	private String m_sToken = null;
	private long m_sUserId = 0;
	private String m_sDeviceName, m_sDeviceVersion;
	/**
	 * No setter exists, so getPlatform returns 0 for every instance.
	 */
	private int m_nPlatform = 0;
	private String m_sOldToken = null;
	private String m_sTimeZone = null;
	private String m_sLanguage = null;
    private String m_sSenderId = null;
    
    private String m_sGameData = null;

	public NwGCMDataObject() {
	}

	public NwGCMDataObject(String sAddress, String sGameId, String sSenderId) {
		m_sServerAddress = sAddress;
		m_sGameId = sGameId;
        m_sSenderId = sSenderId;
		// Device name, version, language and timezone are read from the platform once, here. Later
		// locale or zone changes are picked up only if the setters are called again.
		setDeviceName();
		setDeviceVersion();
		setLanguage();
		setTimezone();
	}

	public void setServerAddress(String sAddress) {
		m_sServerAddress = sAddress;
	}

	public String getServerAddress() {
		return m_sServerAddress;
	}

	public void setGameId(String gameId) {
		m_sGameId = gameId;
	}

	public String getGameId() {
		return m_sGameId;
	}

	public void setToken(String sToken) {
		m_sToken = sToken;
	}

	public String getToken() {
		return m_sToken;
	}

	public void setUserId(long sUserId) {
		m_sUserId = sUserId;
	}

	public long getUserId() {
		return m_sUserId;
	}

	public void setDeviceName() {
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		// The check is case sensitive. Manufacturer "abc" with model "abc Z2" gives "Abc Z2", but
		// with model "ABC Z2" it gives "Abc ABC Z2".
		if (model.startsWith(manufacturer)) {
			m_sDeviceName = capitalize(model);
		} else {
			m_sDeviceName = capitalize(manufacturer) + " " + model;
		}
	}

	public String getDeviceName() {
		return m_sDeviceName;
	}

	public int getPlatform() {
		return m_nPlatform;
	}

	public void setDeviceVersion() {
		String release = Build.VERSION.RELEASE;
		int sdkVersion = Build.VERSION.SDK_INT;
		m_sDeviceVersion = "Android SDK: " + sdkVersion + " (" + release +")";
	}

	public String getDeviceVersion() {
		return m_sDeviceVersion;
	}

	public void setOldToken(String sToken) {
		m_sOldToken = sToken;
	}

	public String getOldToken() {
		return m_sOldToken;
	}

	public void setSenderId(String sSenderId) {
		m_sSenderId = sSenderId;
	}

	public String getSenderId() {
		return m_sSenderId;
	}

	public void setTimezone() {
		Calendar cal = Calendar.getInstance();
		if(cal != null) {
			m_sTimeZone = cal.getTimeZone().getID();
		}
		
	}

	public String getTimeZone() {
		return m_sTimeZone;
	}

	public void setLanguage() {
		m_sLanguage = Locale.getDefault().getLanguage();
	}

	public String getLanguage() {
		return m_sLanguage;
	}
    
    public void setGameData(String str) {
        m_sGameData = str;
    }
    
    public String getGameData() {
        return m_sGameData;
    }

	/**
	 * Upper-cases the first letter at the start and the first letter after each whitespace, and
	 * keeps every other character unchanged. Null or empty input is returned as is. For "1abc def"
	 * the digit does not clear the flag, so the result is "1Abc Def".
	 */
	private static String capitalize(String s) {
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		char[] arr = s.toCharArray();
		boolean capitalizeNext = true;
		String phrase = "";
		for (char c : arr) {
			if (capitalizeNext && Character.isLetter(c)) {
				phrase += Character.toUpperCase(c);
				capitalizeNext = false;
				continue;
			} else if (Character.isWhitespace(c)) {
				capitalizeNext = true;
			}
			phrase += c;
		}
		return phrase;
	}

}
