package com.zenlelor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;

import com.vellafen.utils.NwltPlatformInfoData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Device details and small helpers shared by the NuSDK modules. */
public class Utils {

	/** The device id: ANDROID_ID (the telephony id needs a permission the game does not hold on newer systems). */
	public static String getUDID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getOSCodename() {
		return NwltPlatformInfoData.getOSCodename();
	}

	public static String getOSVersion() {
		return NwltPlatformInfoData.getOSVersion();
	}

	public static String getLocale() {
		return NwltPlatformInfoData.getLocale();
	}

	public static String getModel() {
		return NwltPlatformInfoData.getModel();
	}

	public static String getManufacturer() {
		return NwltPlatformInfoData.getManufacturer();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null;
	}

	public static void CopyStream(InputStream is, OutputStream os) {
		byte[] buf = new byte[4096];
		try {
			// Reads 4096 bytes at a time until read returns 0 or -1. Neither stream is closed
			// here.
			for (int n; (n = is.read(buf)) > 0;) {
				os.write(buf, 0, n);
			}
		} catch (IOException e) {
		}
	}

	/** The host of a server url, the domain a cookie is set for. */
	public static String getServerDomain(String url) {
		return url == null ? null : Uri.parse(url).getHost();
	}
}
