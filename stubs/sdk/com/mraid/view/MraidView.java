// Stand-in for the MRAID SDK's ad web view: loads the creative it is given and reports load finished (7) to its
// message listener; expand(..) and close() are the creative's MRAID calls (message 10 with the expand properties,
// message 11), as the test drives them.
package com.mraid.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

public class MraidView extends WebView {
	protected Handler listener;
	public String clickUrl, codeBase;
	boolean htmlFileUrl, secVendor;
	int creativeWidth, creativeHeight;

	public MraidView(Context context) { super(context); }

	public void setSendMessageListener(Handler handler) { listener = handler; }

	public void setClickURLForMraid20(String url) { clickUrl = url; }

	public void setClickURL(String url) { clickUrl = url; }

	public void setCodeBase(String base) { codeBase = base; }

	public void setIsHtmlFileUrl(boolean isFileUrl) { htmlFileUrl = isFileUrl; }

	public void setCreativeWidth(int width) { creativeWidth = width; }

	public void setCreativeHeight(int height) { creativeHeight = height; }

	public void setSecVendor(boolean sec) { secVendor = sec; }

	public void loadContent(String html) {
		loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		onAdReady();
		if (listener != null) listener.sendEmptyMessage(7);
	}

	public void expand(String expandUrl, boolean useCustomClose, int width, int height) {
		Bundle props = new Bundle();
		props.putString("expand_url", expandUrl);
		props.putBoolean("useCustomClose", useCustomClose);
		props.putInt("width", width);
		props.putInt("height", height);
		trackExpandUrl(props);
		onExpandView(this);
		if (listener != null) {
			Message msg = listener.obtainMessage(10);
			msg.setData(props);
			listener.sendMessage(msg);
		}
	}

	public void close() {
		onExpandClose();
		if (listener != null) listener.sendEmptyMessage(11);
	}

	public void onAdReady() {}

	public void loadAd() {}

	public void trackExpandUrl(Bundle bundle) {}

	public void onExpandClose() {}

	public void onExpandView(View view) {}

	public boolean handleBackKey(int keyCode) { return false; }

	public void attachView(View view) { addView(view); }

	public boolean handleCommand(int command) { return false; }

	public void showNextAd() {}

	public void startAnimation() {}

	public void stopAnimation() {}
}
