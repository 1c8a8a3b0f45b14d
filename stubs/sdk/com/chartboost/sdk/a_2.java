// Stand-in for the Chartboost SDK facade (ProGuard name com.chartboost.sdk.a_2): only the static calls the code makes.
// Shows nothing: an ad exists at a location only when a test's own call puts it in `fills`; otherwise loads fail with
// NO_AD_FOUND. The visible impression is displayed, clicked and closed as the test drives it.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.c.a_2.b_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class a_2 {
	/** Location -> reward of the ad the network serves there; filled only by a test. */
	public static final Map<String, Integer> fills = new HashMap<>();
	static final Set<String> cached = new HashSet<>();
	public static ac delegate;
	static String appId, appSignature, shown;
	static int shownKind;
	static boolean session, autoCache = true;
	static final int INTERSTITIAL = 0, MORE_APPS = 1, VIDEO = 2;

	public static void a(Activity activity, String id, String signature) { appId = id; appSignature = signature; }
	public static void a(ac d) { delegate = d; }
	public static void a(Activity activity) {}
	public static void b(Activity activity) { session = appId != null; }
	public static void d(Activity activity) {}
	public static void e(Activity activity) {}
	public static void f(Activity activity) {}
	public static void g(Activity activity) { session = false; }

	public static void e(String location) { cache(INTERSTITIAL, location); }
	public static void g(String location) { cache(MORE_APPS, location); }
	public static void b(String location) { cache(VIDEO, location); }
	public static void f(String location) { show(INTERSTITIAL, location); }
	public static void h(String location) { show(MORE_APPS, location); }
	public static void c(String location) { show(VIDEO, location); }
	public static boolean d(String location) { return has(INTERSTITIAL, location); }
	public static boolean a(String location) { return has(VIDEO, location); }
	/**
	 * Only stored and never read, so nothing is cached again after a show, unlike Chartboost with
	 * auto-caching on.
	 */
	public static void b(boolean auto) { autoCache = auto; }

	/** Back key: true while an impression is visible. */
	public static boolean h() { return shown != null; }
	/** Closes the visible impression. */
	public static void d() { close(false); }

	/** Cached and still served. */
	static boolean has(int kind, String location) { return fills.containsKey(location) && cached.contains(kind + location); }

	static void cache(int kind, String location) {
		if (!fills.containsKey(location)) { fail(kind, location, b_2.NO_AD_FOUND); return; }
		cached.add(kind + location);
		if (delegate == null) return;
		if (kind == INTERSTITIAL) delegate.didCacheInterstitial(location);
		else if (kind == MORE_APPS) delegate.didCacheMoreApps(location);
		else delegate.didCacheRewardedVideo(location);
	}

	static void show(int kind, String location) {
		// Reports at once and never asks the delegate's shouldDisplay callbacks, which Chartboost
		// consults before showing.
		if (!session) { fail(kind, location, b_2.SESSION_NOT_STARTED); return; }
		if (shown != null) { fail(kind, location, b_2.IMPRESSION_ALREADY_VISIBLE); return; }
		if (!fills.containsKey(location)) { fail(kind, location, b_2.NO_AD_FOUND); return; }
		shown = location;
		shownKind = kind;
		cached.remove(kind + location);
		if (delegate == null) return;
		if (kind == INTERSTITIAL) delegate.didDisplayInterstitial(location);
		else if (kind == MORE_APPS) delegate.didDisplayMoreApps(location);
		else delegate.didDisplayRewardedVideo(location);
	}

	static void fail(int kind, String location, b_2 error) {
		if (delegate == null) return;
		if (kind == INTERSTITIAL) delegate.didFailToLoadInterstitial(location, error);
		else if (kind == MORE_APPS) delegate.didFailToLoadMoreApps(location, error);
		else delegate.didFailToLoadRewardedVideo(location, error);
	}

	/** The user taps the visible impression. */
	public static void click() {
		if (shown == null || delegate == null) return;
		if (shownKind == INTERSTITIAL) delegate.didClickInterstitial(shown);
		else if (shownKind == MORE_APPS) delegate.didClickMoreApps(shown);
		else delegate.didClickRewardedVideo(shown);
	}

	/** The visible impression ends; a rewarded video watched to the end first reports its reward. */
	public static void close(boolean watched) {
		String location = shown;
		shown = null;
		if (location == null || delegate == null) return;
		if (shownKind == INTERSTITIAL) {
			delegate.didDismissInterstitial(location);
			delegate.didCloseInterstitial(location);
		} else if (shownKind == MORE_APPS) {
			delegate.didDismissMoreApps(location);
			delegate.didCloseMoreApps(location);
		} else {
			if (watched) delegate.didCompleteRewardedVideo(location, fills.get(location));
			delegate.didDismissRewardedVideo(location);
			delegate.didCloseRewardedVideo(location);
		}
	}
}
