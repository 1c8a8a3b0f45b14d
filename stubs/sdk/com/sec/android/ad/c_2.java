// Stand-in for the Samsung AdHub interstitial (ProGuard name com.sec.android.ad.c_2): shows nothing. It is received
// (and shown) when a test's own call put its inventory id in AdHubView.served, else it fails with no fill; close()
// is the user closing the shown one.
package com.sec.android.ad;

import android.content.Context;

public class c_2 {
	public static c_2 showing;
	private final String inventoryId;
	private f listener;

	public c_2(Context context, String inventoryId) { this.inventoryId = inventoryId; }

	public void a(f listener) { this.listener = listener; }

	public void a() {
		if (!AdHubView.served.contains(inventoryId)) {
			listener.onAdInterstitialFailed(this, new Exception("No ad for " + inventoryId));
			return;
		}
		showing = this;
		listener.onAdInterstitialReceived(this);
	}

	public void close() {
		if (showing != this) return;
		showing = null;
		listener.onAdInterstitialClosed(this);
	}
}
