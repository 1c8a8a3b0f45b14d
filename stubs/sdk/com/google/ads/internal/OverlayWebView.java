// Stand-in for the legacy AdMob SDK's overlay web view.
package com.google.ads.internal;

import android.content.Context;
import android.webkit.WebView;

public class OverlayWebView extends WebView {
	public OverlayWebView(Context context) { super(context); }
}
