/*
 * Connects calls on a_2 for the placement "fyber_interstitial" to the SponsorPay interstitial
 * lifecycle. The constructor and checkForAds make the a_2.e request, show decides display from
 * a_2.d, and the fyber* callbacks forward events to the base class.
 */
package com.sponsorpay.mediation.chartboost.interstitial;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.a_2;
import com.sponsorpay.mediation.chartboost.ChartboostMediationAdapter;
import com.sponsorpay.publisher.interstitial.mediation.SPInterstitialMediationAdapter;
import com.sponsorpay.utils.SponsorPayLogger;

public class ChartboostInterstitialMediationAdapter extends
        SPInterstitialMediationAdapter<ChartboostMediationAdapter> implements IFyberChartboostInterstitial {

    private static final String TAG = ChartboostInterstitialMediationAdapter.class.getSimpleName();

    /**
     * Set by the first click after an impression and cleared by the next impression, so one shown
     * ad reports at most one click.
     */
    private boolean mAdHasBeenClicked = false;

    public ChartboostInterstitialMediationAdapter(ChartboostMediationAdapter mediationAdapter) {
        super(mediationAdapter);
        // The request is made here only when the shared adapter's shouldCacheInterstitials flag is
        // on; otherwise the first request waits for checkForAds.
        if (mAdapter.shouldCacheInterstitials()) {
            checkForInterstitial();
        }
    }

    @Override
    protected void checkForAds(Context context) {
        checkForInterstitial();
    }

    private void checkForInterstitial() {
        a_2.e("fyber_interstitial");
    }

    @Override
    protected boolean show(Activity activity) {

        boolean result = false;
        
        // Only when a_2.d answers true is a_2.f called and true returned; otherwise a warning is
        // logged, a validation error is fired and false is returned.
        if (a_2.d("fyber_interstitial")) {
            a_2.f("fyber_interstitial");
            result = true;
        } else {
            SponsorPayLogger.w(TAG, "Chartboost.hasInterstitial(fyber_interstitial) returned `false`;");
            fireValidationErrorEvent("Ad has not been cached yet.");
        }
        
        return result;
    }


    @Override
    public void fyberSetAdAvailable() {
        setAdAvailable();
    }

    @Override
    public void fyberFireImpressionEvent() {
        fireImpressionEvent();
        mAdHasBeenClicked = false;
    }

    @Override
    public void fyberFireShowErrorEvent(String message) {
        fireShowErrorEvent(message);
    }

    @Override
    public void fyberFireClickEvent() {
        // Example: three clicks after one impression fire one click event; the next impression
        // resets the flag, so its first click fires again.
        if (!mAdHasBeenClicked) {
            fireClickEvent();
        }
        mAdHasBeenClicked = true;
    }

    @Override
    public void fyberFireCloseEvent() {
        fireCloseEvent();
    }

    @Override
    public void fyberFireValidationErrorEvent(String message) {
            fireValidationErrorEvent(message);
    }

}
