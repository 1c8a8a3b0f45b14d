// Stand-in for the legacy AdMob SDK's ad web view: loads the URL it is given and keeps its size and expansion.
package com.google.ads;

import android.content.Context;
import android.webkit.WebView;

public class GoogleAdView extends WebView {
	int adWidth, adHeight;
	boolean expanded;
	/** Expansion margins: top, bottom, left, right. */
	public int[] margins;
	public String adUrl;

	public GoogleAdView(Context context, int width, int height) {
		super(context);
		adWidth = width;
		adHeight = height;
	}

	public void loadAdUrl(String url) {
		adUrl = url;
		loadUrl(url);
	}

	public int getAdWidth() { return adWidth; }

	public int getAdHeight() { return adHeight; }

	public boolean isExpanded() { return expanded; }

	public void endExpansion() { collapse(); }

	public void resize(int width, int height) {
		adWidth = width;
		adHeight = height;
	}

	public void collapse() {
		expanded = false;
		margins = null;
	}

	public void expand(int top, int bottom, int left, int right) {
		expanded = true;
		margins = new int[] {top, bottom, left, right};
	}
}
