// Stand-in for the legacy Google AdMob SDK (com.google.ads public API): a full-screen ad.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {
	private final boolean[] ready = new boolean[1];
	private AdListener listener;
	final String unitId;

	public InterstitialAd(Activity activity, String unitId) {
		this.unitId = unitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.answer(this, listener, ready);
	}

	public boolean isReady() {
		return ready[0];
	}

	/** Shows the loaded ad once: the screen is presented and, as there is nothing to look at, dismissed. */
	public void show() {
		if (ready[0]) {
			ready[0] = false;
			if (listener != null) {
				listener.onPresentScreen(this);
				listener.onDismissScreen(this);
			}
		}
	}
}
