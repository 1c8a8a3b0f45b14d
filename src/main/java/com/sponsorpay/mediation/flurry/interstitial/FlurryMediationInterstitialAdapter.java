/*
 * Wraps a FlurryAdInterstitial for the SponsorPay interstitial flow and acts as its listener.
 * initInterstitial builds a new ad for the configured ad space, records the orientation and starts
 * a fetch, guarded by mAdIsBeingFetched so only one fetch is pending; onFetched and onError clear
 * that flag. show locks orientation and displays only when online, and onClose starts the next
 * fetch.
 */
package com.sponsorpay.mediation.flurry.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.flurry.android.ads.FlurryAdTargeting;
import com.sponsorpay.mediation.SPMediationConfigurator;
import com.sponsorpay.mediation.flurry.FlurryMediationAdapter;
import com.sponsorpay.mediation.flurry.utils.NetworkHelper;
import com.sponsorpay.publisher.interstitial.mediation.SPInterstitialMediationAdapter;

import java.lang.ref.WeakReference;

public class FlurryMediationInterstitialAdapter extends SPInterstitialMediationAdapter<FlurryMediationAdapter>
		implements FlurryAdInterstitialListener {

	private static final String TAG = "FlurryMediationInterstitialAdapter";

	private static final String FILL_FAILED = "FILL_FAILED";
	private static final String NO_INTERNET = "NO_INTERNET_CONNECTION";

	/**
	 * Held weakly so the adapter does not keep the context alive; each initInterstitial reads it
	 * through get().
	 */
	private WeakReference<Context> mActContext;

	private FlurryAdInterstitial mAd;
	/**
	 * One targeting object, set once from the shared adapter's test-ad flag, is reused for every
	 * new ad object.
	 */
	private FlurryAdTargeting mTestAdTargeting = new FlurryAdTargeting();
	/**
	 * Orientation recorded when the fetch starts; show maps ORIENTATION_LANDSCAPE to a landscape
	 * lock and every other value to portrait.
	 */
	private int mRequestOrientation;
	/**
	 * True from fetchAd until onFetched or onError, keeping initInterstitial from replacing mAd
	 * while a fetch is pending.
	 */
	private boolean mAdIsBeingFetched = false;

	public FlurryMediationInterstitialAdapter(FlurryMediationAdapter adapter, Context actcontext) {
		super(adapter);
		mActContext = new WeakReference<Context>(actcontext);
		mTestAdTargeting.setEnableTestAds(adapter.shouldEnabledTestAds());
		initInterstitial();
	}

	@Override
    protected boolean show(Activity activity) {
        boolean result = false;
        if (NetworkHelper.isDeviceOnline(activity)) {
            result = true;
            // Example: an ad fetched while the context was landscape locks the activity to
            // SCREEN_ORIENTATION_LANDSCAPE; one fetched with an undefined orientation locks it to
            // portrait.
            activity.setRequestedOrientation(mRequestOrientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mAd.displayAd();
        } else {
            // Offline, no display is attempted: the NO_INTERNET show error is fired and false
            // returned.
            fireShowErrorEvent(NO_INTERNET);
        }
        return result;
    }

	@Override
	protected void checkForAds(Context context) {
		// A ready ad is reported at once; otherwise a fetch starts only if none is pending, and
		// availability arrives later through onFetched.
		if (mAd.isReady()) {
			setAdAvailable();
		} else if (!mAdIsBeingFetched) {
			initInterstitial();
		}
	}

	private String getAdSpaceFromConfig() {
		// Looked up afresh for every new ad, under this adapter's name and the key
		// "interstitial.ad.name.space".
		return SPMediationConfigurator.getConfiguration(getName(), "interstitial.ad.name.space",
			String.class);
	}

	public void onAppExit(FlurryAdInterstitial adInterstitial) {
	}

	public void onClicked(FlurryAdInterstitial adInterstitial) {
		fireClickEvent();
	}

	public void onClose(FlurryAdInterstitial adInterstitial) {
		fireCloseEvent();
		// Starting the next fetch right after close lets a later checkForAds find an ad ready; the
		// guard in initInterstitial still skips it if a fetch is pending.
		initInterstitial();
	}

	public void onDisplay(FlurryAdInterstitial adInterstitial) {
		fireImpressionEvent();
	}

	public void onError(FlurryAdInterstitial adInterstitial, FlurryAdErrorType adInterstitialErrorType,
			int errorCode) {
		// Every error type and code is reported as the same FILL_FAILED validation error; clearing
		// the flag lets the next checkForAds start a new fetch.
		fireValidationErrorEvent(FILL_FAILED);
		mAdIsBeingFetched = false;
	}

	public void onFetched(FlurryAdInterstitial adInterstitial) {
		setAdAvailable();
		mAdIsBeingFetched = false;
	}

	public void onRendered(FlurryAdInterstitial adInterstitial) {
	}

	public void onVideoCompleted(FlurryAdInterstitial adInterstitial) {
	}

	private void initInterstitial() {
		if (!mAdIsBeingFetched) {
			// A new ad object replaces mAd on each fetch, so the listener and targeting are set
			// again each time.
			mAd = new FlurryAdInterstitial(mActContext.get(), getAdSpaceFromConfig());
			mAd.setTargeting(mTestAdTargeting);
			mAd.setListener(FlurryMediationInterstitialAdapter.this);
			mRequestOrientation = mActContext.get().getResources().getConfiguration().orientation;
			mAd.fetchAd();
			mAdIsBeingFetched = true;
		}
	}
}
