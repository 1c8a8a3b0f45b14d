// Stand-in for the legacy AdMob SDK's logger: logs through android.util.Log under "Ads".
package com.google.ads.util;

import android.util.Log;

public class AdLog {
	public static void info(String msg, Throwable t) { Log.i("Ads", msg, t); }

	public static void error(String msg) { Log.e("Ads", msg); }

	public static void debug(String msg) { Log.d("Ads", msg); }

	public static void warn(String msg) { Log.w("Ads", msg); }
}
