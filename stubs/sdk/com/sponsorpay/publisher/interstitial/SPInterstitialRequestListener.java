// Stand-in for the SponsorPay (Fyber) interstitial request callbacks.
package com.sponsorpay.publisher.interstitial;

import android.content.Intent;

public interface SPInterstitialRequestListener {
	void onSPInterstitialAdAvailable(Intent intent);
	void onSPInterstitialAdNotAvailable();
	void onSPInterstitialAdError(String message);
}
