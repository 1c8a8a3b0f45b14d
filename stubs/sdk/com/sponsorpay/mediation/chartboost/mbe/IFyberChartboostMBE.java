// Stand-in for the SponsorPay (Fyber) Chartboost rewarded-video bridge interface.
package com.sponsorpay.mediation.chartboost.mbe;

import com.sponsorpay.publisher.mbe.mediation.SPTPNVideoValidationResult;

public interface IFyberChartboostMBE {
	void fyberSendValidationEvent(SPTPNVideoValidationResult result);
	void fyberNotifyVideoStarted();
	void fyberNotifyVideoError();
	void fyberNotifyCloseEngagement();
	void fyberSetVideoPlayed();
}
