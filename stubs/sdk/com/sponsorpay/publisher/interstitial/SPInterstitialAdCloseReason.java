// Stand-in for the SponsorPay (Fyber) interstitial close reasons.
package com.sponsorpay.publisher.interstitial;

public enum SPInterstitialAdCloseReason {ReasonError, ReasonUnknown, ReasonUserClickedOnAd, ReasonUserClosedAd}
