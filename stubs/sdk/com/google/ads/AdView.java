// Stand-in for the legacy Google AdMob SDK (com.google.ads public API): a banner view.
package com.google.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
	private final boolean[] ready = new boolean[1];
	private AdListener listener;
	final AdSize size;
	final String unitId;

	public AdView(Activity activity, AdSize size, String unitId) {
		super(activity);
		this.size = size;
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
}
