// Stand-in for the Samsung AdHub SDK's logger: logs through android.util.Log when asked to or when AdConfig enables it.
package com.sec.android.ad.util;

import android.util.Log;

import com.sec.android.ad.config.AdConfig;

public class AdLog {
	public static void log(boolean force, String msg) { debug(force, msg); }

	public static void debug(boolean force, String msg) {
		if (force || AdConfig.logEnabled) Log.d("AdHub", msg);
	}

	public static void info(boolean force, String msg) { info(force, "AdHub", msg); }

	public static void info(boolean force, String tag, String msg) {
		if (force || AdConfig.logEnabled) Log.i(tag, msg);
	}

	public static void warn(boolean force, String tag, String msg) {
		if (force || AdConfig.logEnabled) Log.w(tag, msg);
	}
}
