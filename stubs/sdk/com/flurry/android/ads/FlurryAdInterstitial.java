// Stand-in for the Flurry ads interstitial: shows nothing. A fetch is answered on the main looper: fetched when a test's
// own call put the ad space in `served` (or test ads are on), else failed; close() is the user closing the shown ad.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class FlurryAdInterstitial {
	public static final Set<String> served = new HashSet<>();
	public static FlurryAdInterstitial showing;
	private final String adSpace;
	private FlurryAdTargeting targeting;
	private FlurryAdInterstitialListener listener;
	private boolean fetched;

	public FlurryAdInterstitial(Context context, String adSpace) { this.adSpace = adSpace; }

	public void setTargeting(FlurryAdTargeting targeting) { this.targeting = targeting; }

	public void setListener(FlurryAdInterstitialListener listener) { this.listener = listener; }

	public void fetchAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			fetched = served.contains(adSpace) || (targeting != null && targeting.testAds);
			if (fetched) listener.onFetched(this);
			else listener.onError(this, FlurryAdErrorType.FETCH, 0);
		});
	}

	public boolean isReady() { return fetched && showing != this; }

	public void displayAd() {
		if (!isReady()) { listener.onError(this, FlurryAdErrorType.RENDER, 0); return; }
		showing = this;
		fetched = false;
		listener.onDisplay(this);
	}

	public void close(boolean watched) {
		if (showing != this) return;
		showing = null;
		if (watched) listener.onVideoCompleted(this);
		listener.onClose(this);
	}
}
