/*
 * Connects calls on a_2 for the placement "fyber_rewarded_video" to the SponsorPay rewarded-video
 * lifecycle. videosAvailable turns the a_2.a answer into a success or no-video validation result,
 * and startVideo calls a_2.c or reports a video error. The fyber* methods forward events to the
 * base class.
 */
package com.sponsorpay.mediation.chartboost.mbe;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.a_2;
import com.sponsorpay.mediation.chartboost.ChartboostMediationAdapter;
import com.sponsorpay.publisher.mbe.mediation.SPBrandEngageMediationAdapter;
import com.sponsorpay.publisher.mbe.mediation.SPTPNVideoValidationResult;

public class ChartboostVideoMediationAdapter extends
		SPBrandEngageMediationAdapter<ChartboostMediationAdapter> implements IFyberChartboostMBE {

	private static final String TAG = ChartboostVideoMediationAdapter.class.getSimpleName();

	public ChartboostVideoMediationAdapter(ChartboostMediationAdapter mediationAdapter) {
		super(mediationAdapter);
		
		// Runs only when the shared adapter's shouldCacheRewardedVideo flag is on; videosAvailable
		// repeats the same call anyway.
		if (mAdapter.shouldCacheRewardedVideo() ) {
		    a_2.b("fyber_rewarded_video");
		}
	}

	@Override
	public void videosAvailable(Context context) {
		// The placement string must match in every a_2 call here; changing it in one call would
		// split these calls across two placements.
		a_2.b(true);
		a_2.b("fyber_rewarded_video");
		
		SPTPNVideoValidationResult validationResult;
		
		if (a_2.a("fyber_rewarded_video")) {
			validationResult = SPTPNVideoValidationResult.SPTPNValidationSuccess;
		} else {
			validationResult =  SPTPNVideoValidationResult.SPTPNValidationNoVideoAvailable;
		}
		
		// Exactly one validation event is sent per check, synchronously, with whichever result
		// a_2.a gave.
		sendValidationEvent(validationResult);

	}

	@Override
	public void startVideo(Activity actContext) {
		// Rechecked at start time instead of relying on the earlier videosAvailable result, so a
		// false answer here reports a video error rather than calling a_2.c.
		if (a_2.a("fyber_rewarded_video")) {
			a_2.c("fyber_rewarded_video");
		} else {
			notifyVideoError();
		}
	}

		
	@Override
	public void fyberSendValidationEvent(SPTPNVideoValidationResult validationResult) {
		sendValidationEvent(validationResult);
	}
	
	@Override
	public void fyberNotifyVideoStarted() {
		notifyVideoStarted();
	}

	@Override
	public void fyberNotifyVideoError() {
		notifyVideoError();
	}

	@Override
	public void fyberNotifyCloseEngagement() {
		notifyCloseEngagement();
	}

	@Override
	public void fyberSetVideoPlayed() {
		setVideoPlayed();
	}
}
