// Stand-in for the legacy AdMob SDK's handler of messages ("gmsg") from an ad's web view.
package com.google.ads;

import android.webkit.WebView;

import com.google.ads.internal.AdWebViewController;

import java.util.HashMap;

public interface GmsgHandler {
	void handleGmsg(AdWebViewController controller, HashMap<String, String> params, WebView webView);
}
