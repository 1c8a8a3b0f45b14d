// Stand-in for the legacy Google AdMob SDK (com.google.ads public API): an ad request.
// No ad network is reachable, so a request answers NO_FILL unless a test's own call sets fill.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode { INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }

	/** Set by a test to have the next requests filled. */
	public static boolean fill;

	boolean testing;

	public AdRequest setTesting(boolean testing) {
		this.testing = testing;
		return this;
	}

	/** Answers on the main thread, as the SDK does: onReceiveAd when filled, else NO_FILL. */
	static void answer(final Ad ad, final AdListener listener, final boolean[] ready) {
		final boolean filled = fill;
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ready[0] = filled;
				if (listener == null) {
				} else if (filled) {
					listener.onReceiveAd(ad);
				} else {
					listener.onFailedToReceiveAd(ad, ErrorCode.NO_FILL);
				}
			}
		});
	}
}
