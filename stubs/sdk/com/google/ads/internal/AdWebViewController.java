// Stand-in for the legacy AdMob SDK's ad web view controller: keeps the overlay state and refresh count it is asked
// for, and the ad state (activity, signal generator) it was made with.
package com.google.ads.internal;

import android.app.Activity;

import com.google.ads.AbstractSignalGenerator;

import java.lang.ref.WeakReference;

public class AdWebViewController {
	public static class AdState {
		public final WeakReference<Activity> activity;
		public final WeakReference<AbstractSignalGenerator> signalGenerator;

		AdState(Activity activity, AbstractSignalGenerator signalGenerator) {
			this.activity = new WeakReference<Activity>(activity);
			this.signalGenerator = new WeakReference<AbstractSignalGenerator>(signalGenerator);
		}
	}

	private final AdState state;
	public boolean overlayActive;
	/** Close button x, y, end width and height of the overlay. */
	public int[] overlay;
	public int refreshes;

	public AdWebViewController(Activity activity, AbstractSignalGenerator signalGenerator) {
		state = new AdState(activity, signalGenerator);
	}

	public AdState getAdState() { return state; }

	public void activateOverlay(Object listener, boolean active, int closeX, int closeY, int width, int height) {
		overlayActive = active;
		updateOverlay(closeX, closeY, width, height);
	}

	public void updateOverlay(int closeX, int closeY, int width, int height) {
		overlay = new int[] {closeX, closeY, width, height};
	}

	public void refreshAd() { refreshes++; }
}
