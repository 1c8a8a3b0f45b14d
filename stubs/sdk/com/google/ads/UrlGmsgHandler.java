// Stand-in for the legacy AdMob SDK's handler of URL messages sent to a GoogleAdView.
package com.google.ads;

import java.util.Map;

public interface UrlGmsgHandler {
	void handle(Map<String, String> gmsg, GoogleAdView adView);
}
