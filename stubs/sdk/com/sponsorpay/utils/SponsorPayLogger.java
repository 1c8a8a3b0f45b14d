// Stand-in for the SponsorPay (Fyber) logger: logs through android.util.Log while enabled.
package com.sponsorpay.utils;

import android.util.Log;

public class SponsorPayLogger {
	static boolean enabled;

	public static void enableLogging(boolean enable) { enabled = enable; }

	public static void w(String tag, String message) {
		if (enabled) Log.w(tag, message);
	}
}
