/*
 * Bridges a Flurry interstitial ad into the SponsorPay video mediation flow. The constructor
 * builds targeting from the test-ads setting and the current user id, then starts a fetch. Flurry
 * listener callbacks then turn fetch results into validation events, and display, completion and
 * close into engagement notifications. A shared fetch flag is set in initVideo and cleared in
 * onFetched or onError, so no second fetch starts while one is pending. Each close starts a new
 * fetch.
 */
package com.sponsorpay.mediation.flurry.mbe;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.flurry.android.ads.FlurryAdTargeting;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.mediation.SPMediationConfigurator;
import com.sponsorpay.mediation.flurry.FlurryMediationAdapter;
import com.sponsorpay.publisher.mbe.mediation.SPBrandEngageMediationAdapter;
import com.sponsorpay.publisher.mbe.mediation.SPTPNVideoValidationResult;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FlurryVideoMediationAdapter extends SPBrandEngageMediationAdapter<FlurryMediationAdapter>
	implements FlurryAdInterstitialListener {

	/**
	 * Shared targeting reused by every interstitial created in initVideo; it carries the test-ads
	 * setting and the user id cookie.
	 */
	private FlurryAdTargeting adTargeting = new FlurryAdTargeting();
	/**
	 * Held weakly so the adapter does not keep the context alive; initVideo dereferences it for
	 * both the ad and the orientation.
	 */
	private WeakReference<Context> mActContext;
	private boolean mAdIsBeingFetched = false;
	private FlurryAdInterstitial mAd;
	/**
	 * Screen orientation captured when the current ad's fetch began; startVideo locks the activity
	 * to it before display.
	 */
	private int mRequestOrientation;

	public FlurryVideoMediationAdapter(FlurryMediationAdapter adapter,
			Context ctx) {
		super(adapter);

		mActContext = new WeakReference<Context>(ctx);
		HashMap<String, String> userCookies = new HashMap<String, String>();

		userCookies.put("user_id",
				SponsorPay.getCurrentCredentials()
						.getUserId());

		adTargeting.setEnableTestAds(adapter.shouldEnabledTestAds());
		adTargeting.setUserCookies(userCookies);

		initVideo();
	}

	@Override
	public void videosAvailable(Context ctx) {

		// A ready ad is answered at once; otherwise the answer arrives later through onFetched or
		// onError once a fetch is under way.
		if (mAd.isReady()) {
			sendValidationEvent(SPTPNVideoValidationResult.SPTPNValidationSuccess);
		} else {
			if (!mAdIsBeingFetched) {
				initVideo();
			}
		}
	}

	@Override
	public void startVideo(Activity ctx) {
		if (mAd.isReady()) {
			// Any orientation other than landscape, including undefined, maps to portrait.
			ctx.setRequestedOrientation((mRequestOrientation == Configuration.ORIENTATION_LANDSCAPE) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mAd.displayAd();
		}
	}

	private String getAdSpaceFromConfig() {
		return (String) SPMediationConfigurator.getConfiguration(getName(),
				"ad.name.space", String.class);
	}

	@Override
	public void onAppExit(FlurryAdInterstitial arg0) {
		// no-op
	}

	@Override
	public void onClicked(FlurryAdInterstitial arg0) {
		// no-op
	}

	@Override
	public void onClose(FlurryAdInterstitial adInstance) {
		notifyCloseEngagement();
		// A fresh ad is fetched after each close so the next request can be served.
		initVideo();
	}

	@Override
	public void onDisplay(FlurryAdInterstitial adInstance) {
		notifyVideoStarted();
	}

	@Override
	public void onError(FlurryAdInterstitial adInstance,
			FlurryAdErrorType errorType, int errorCode) {

		// Fetch failures mean no video can be offered; any other error type is reported as a
		// playback error.
		if (errorType.equals(FlurryAdErrorType.FETCH)) {
			sendValidationEvent(SPTPNVideoValidationResult.SPTPNValidationNoVideoAvailable);
		} else {
			notifyVideoError();
		}

		// Clearing the flag lets the next videosAvailable call start a new fetch.
		mAdIsBeingFetched = false;
	}

	@Override
	public void onFetched(FlurryAdInterstitial adInstance) {
		sendValidationEvent(SPTPNVideoValidationResult.SPTPNValidationSuccess);
		mAdIsBeingFetched = false;
	}

	@Override
	public void onRendered(FlurryAdInterstitial arg0) {
		// no-op
	}

	@Override
	public void onVideoCompleted(FlurryAdInterstitial adInstance) {
		setVideoPlayed();
	}

	private void initVideo() {
		if (!mAdIsBeingFetched) {
			// Each fetch builds a new interstitial that replaces mAd, with the ad space name read
			// from the mediation configuration key ad.name.space.
			mAd = new FlurryAdInterstitial(mActContext.get(),
					getAdSpaceFromConfig());

			mAd.setTargeting(adTargeting);
			mAd.setListener(this);
			mAd.fetchAd();

			mRequestOrientation = mActContext.get().getResources()
					.getConfiguration().orientation;

			// Set last, so videosAvailable and onClose start no further fetch until onFetched or
			// onError clears it.
			mAdIsBeingFetched = true;
		}
	}

}
