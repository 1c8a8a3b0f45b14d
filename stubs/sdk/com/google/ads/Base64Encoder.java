// Stand-in for the legacy AdMob SDK's Base64 encoder: hands on to android.util.Base64.
package com.google.ads;

import android.util.Base64;

public class Base64Encoder {
	public static String encode(byte[] data, boolean webSafe) {
		return Base64.encodeToString(data, Base64.NO_WRAP | (webSafe ? Base64.URL_SAFE : 0));
	}
}
