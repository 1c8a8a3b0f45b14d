// Stand-in for the Tapjoy SDK (com.tapjoy), with its obfuscated member names: the connection to the
// Tapjoy service. No service is reachable: there is no featured app or display ad unless a test's own
// call sets one (featuredApp, displayAd).
package com.tapjoy;

import android.content.Context;
import android.view.View;

public class TapjoyConnect {
	public static TapjoyFeaturedAppObject featuredApp;
	public static View displayAd;

	private static TapjoyConnect instance;
	public final String appId, secretKey;
	int userId;
	TapjoyVideoNotifier videoNotifier;

	private TapjoyConnect(String appId, String secretKey) {
		this.appId = appId;
		this.secretKey = secretKey;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect(appId, secretKey);
	}

	/** The connection made by requestTapjoyConnect. */
	public static TapjoyConnect a() {
		return instance;
	}

	/** Asks for the featured app. */
	public void a(TapjoyFeaturedAppNotifier notifier) {
		if (featuredApp != null) {
			notifier.getFeaturedAppResponse(featuredApp);
		} else {
			notifier.getFeaturedAppResponseFailed("No featured app");
		}
	}

	/** Sets the user id for video offers. */
	public void a(int userId) {
		this.userId = userId;
	}

	/** Shows the offer wall: there are no offers. */
	public void b() {
	}

	/** Shows the featured app got by a(notifier). */
	public void c() {
	}

	public void getDisplayAd(TapjoyDisplayAdNotifier notifier) {
		if (displayAd != null) {
			notifier.getDisplayAdResponse(displayAd);
		} else {
			notifier.getDisplayAdResponseFailed("No display ad");
		}
	}

	public void initVideoAd(TapjoyVideoNotifier notifier) {
		videoNotifier = notifier;
	}
}
