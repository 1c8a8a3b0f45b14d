// Stand-in for the Samsung AdHub interstitial callbacks (ProGuard name com.sec.android.ad.f).
package com.sec.android.ad;

public interface f {
	void onAdInterstitialReceived(c_2 interstitial);
	void onAdInterstitialFailed(c_2 interstitial, Exception e);
	void onAdInterstitialClosed(c_2 interstitial);
}
