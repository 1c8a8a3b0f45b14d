// Stand-in for the Flurry ads targeting: keeps the test-ads switch and user cookies.
package com.flurry.android.ads;

import java.util.Map;

public class FlurryAdTargeting {
	boolean testAds;
	Map<String, String> cookies;

	public void setEnableTestAds(boolean enable) { testAds = enable; }

	public void setUserCookies(Map<String, String> cookies) { this.cookies = cookies; }
}
