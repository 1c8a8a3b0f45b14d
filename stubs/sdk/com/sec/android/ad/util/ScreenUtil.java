// Stand-in for the Samsung AdHub SDK's screen helper.
package com.sec.android.ad.util;

import android.content.Context;

public class ScreenUtil {
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
