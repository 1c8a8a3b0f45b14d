// Stand-in for the legacy Google AdMob SDK (com.google.ads public API): ad load and screen callbacks.
package com.google.ads;

public interface AdListener {
	void onReceiveAd(Ad ad);
	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);
	void onPresentScreen(Ad ad);
	void onDismissScreen(Ad ad);
	void onLeaveApplication(Ad ad);
}
