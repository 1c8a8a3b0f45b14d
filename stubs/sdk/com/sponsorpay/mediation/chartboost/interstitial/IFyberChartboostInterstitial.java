// Stand-in for the SponsorPay (Fyber) Chartboost interstitial bridge interface.
package com.sponsorpay.mediation.chartboost.interstitial;

public interface IFyberChartboostInterstitial {
	void fyberSetAdAvailable();
	void fyberFireImpressionEvent();
	void fyberFireShowErrorEvent(String message);
	void fyberFireClickEvent();
	void fyberFireCloseEvent();
	void fyberFireValidationErrorEvent(String message);
}
