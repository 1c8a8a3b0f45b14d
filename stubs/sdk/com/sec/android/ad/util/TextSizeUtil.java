// Stand-in for the Samsung AdHub SDK's text sizing: a text size (dip) that fits two lines in a banner of the given
// pixel height.
package com.sec.android.ad.util;

public class TextSizeUtil {
	public static int getTextSize(int height, float density) {
		return Math.max(8, Math.round(height / density / 3.5f));
	}
}
