/*
 * All state is static. init fills the settings, placement and manager maps in one pass over the
 * XML resource. launch, cache, banner and lifecycle calls then read those maps, so they need init
 * first, and mainActivity must be set before any UI-thread call. Network callbacks come back
 * through the onAd methods, which log, update the last-shown time and the completed-dismissal
 * marker, and forward through deliver. minInterval is measured from the last ad displayed by any
 * placement, not just the same one.
 */
package com.zenlelor.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.RelativeLayout;

import com.zenlelor.util.log.UtilLog;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ad mediation facade. Reads the ad settings (res/xml/settings_ad.xml: <entry key value/> credentials and
 * <placement name manager type [minInterval] [text] [notify] [store]/>), sets up the networks the placements name,
 * launches and caches by placement name on the UI thread, fans the game activity's lifecycle out to every network, and
 * hands every network event to the delegate on the UI thread.
 */
public class NMALib {
	public enum Store {GOOGLE_PLAY, AMAZON, SAMSUNG, BARNES_NOBLE, NOKIA, NONE}

	public enum DevelopementLevel {RELEASE, DEBUG, CREDENTIALS}

	public enum ManagerType {CHARTBOOST, FYBER, PLAYHAVEN, SAMSUNG}

	public enum ADType {INTERSTITIAL, MORE_GAMES, REWARDED_VIDEO, OFFER_WALL, BANNER}

	public enum NMAStatus {
		NMA_DISMISS_STATUS_CLOSED, NMA_DISMISS_STATUS_COMPLETED, NMA_DISMISS_STATUS_ABORTED, NMA_DISMISS_STATUS_CLOSED_WITH_ERROR,
		NMA_FAILED_STATUS_UNKNOWN_ERROR, NMA_FAILED_STATUS_INTERNAL_ERROR, NMA_FAILED_STATUS_NETWORK_ERROR,
		NMA_FAILED_STATUS_TOO_MANY_CONNECTIONS, NMA_FAILED_STATUS_WRONG_ORIENTATION, NMA_FAILED_STATUS_FIRST_SESSION_DISABLED,
		NMA_FAILED_STATUS_NO_FILL, NMA_FAILED_STATUS_SESSION_NOT_STARTED, NMA_FAILED_STATUS_AD_ALREADY_VISIBLE,
		NMA_FAILED_STATUS_USER_CANCELLATION, NMA_FAILED_STATUS_INVALID_LOCATION, NMA_FAILED_STATUS_REQUEST_ERROR
	}

	public static class Log {
		public static void d(String tag, String msg) {
			UtilLog.d(tag, msg);
		}

		public static void w(String tag, String msg) {
			UtilLog.w(tag, msg);
		}

		public static void e(String tag, String msg) {
			UtilLog.e(tag, msg);
		}

		/** Printed only at the CREDENTIALS level. */
		public static void credentials(String tag, String msg) {
			// This reads the shared level field, so credential output follows the last
			// setDevelopement call.
			if (level == DevelopementLevel.CREDENTIALS)
				UtilLog.i(tag, msg);
		}
	}

	private static final String TAG = "NMALib";
	private static NMALibDelegate delegate;
	private static DevelopementLevel level = DevelopementLevel.RELEASE;
	private static Activity mainActivity;
	private static RelativeLayout adLayout;
	private static boolean minTimeChecksDisabled;
	/**
	 * Uptime in milliseconds of the last displayed ad. -1 means no ad has been displayed since
	 * init, and launch then skips the interval check.
	 */
	private static long lastShownTime = -1;
	/**
	 * The placement whose last dismissal was COMPLETED, used to drop the next dismissal of the
	 * same placement; onAdDisplay clears it.
	 */
	private static String completedPlacement;
	private static final Map<String, String> settings = new HashMap<String, String>();
	/**
	 * LinkedHashMap keeps file order, so the first placement read becomes the default one.
	 */
	private static final Map<String, Placement> placements = new LinkedHashMap<String, Placement>();
	/**
	 * One manager per network type, iterated in enum order for lifecycle calls.
	 */
	private static final Map<ManagerType, ManagerBase> managers = new EnumMap<ManagerType, ManagerBase>(ManagerType.class);

	public static void setDelegate(NMALibDelegate d) {
		delegate = d;
	}

	public static void setDevelopement(DevelopementLevel l) {
		level = l;
	}

	public static boolean isDebugEnabled() {
		return level != DevelopementLevel.RELEASE;
	}

	public static void setMinTimeChecksDisabled(boolean disabled) {
		minTimeChecksDisabled = disabled;
	}

	/** Must come before init: Fyber starts with it. */
	public static void initFyberUserId(String userId) {
		FyberManager.initFyberUserId(userId);
	}

	public static Activity getMainActivity() {
		return mainActivity;
	}

	public static RelativeLayout getAdLayout() {
		return adLayout;
	}

	public static String getSetting(String key) {
		return settings.get(key);
	}

	/** Null for a name not in the settings; null names the default (first) placement. */
	public static Placement getPlacement(String name) {
		if (name == null)
			return placements.isEmpty() ? null : placements.values().iterator().next();
		return placements.get(name);
	}

	/**
	 * Loads the settings for the store, sets up the networks the placements name (caching as given) and reports the
	 * placement list.
	 */
	public static void init(String appId, Store store, Activity activity, RelativeLayout layout, boolean caching) {
		mainActivity = activity;
		adLayout = layout;
		// Clearing first means a second init starts from nothing and never mixes old placements or
		// networks with new ones.
		settings.clear();
		placements.clear();
		managers.clear();
		lastShownTime = -1;
		Log.d(TAG, "init " + appId + " for " + store);
		// getIdentifier returns 0 when the resource does not exist. init then stops with empty
		// maps and delivers no configuration list.
		int id = activity.getResources().getIdentifier("settings_ad", "xml", activity.getPackageName());
		if (id == 0) {
			Log.e(TAG, "settings_ad.xml not found");
			return;
		}
		XmlResourceParser x = activity.getResources().getXml(id);
		try {
			for (int ev = x.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = x.next()) {
				if (ev != XmlPullParser.START_TAG)
					continue;
				if (x.getName().equals("entry")) {
					// A repeated key keeps its last value.
					settings.put(x.getAttributeValue(null, "key"), x.getAttributeValue(null, "value"));
				} else if (x.getName().equals("placement")) {
					String forStore = x.getAttributeValue(null, "store");
					String interval = x.getAttributeValue(null, "minInterval");
					// A placement with a store attribute is kept only when it matches the Store
					// name, for example store="AMAZON" with Store.AMAZON. A placement without the
					// attribute applies to every store.
					if (forStore != null && !forStore.equals(store.name()))
						continue;
					// valueOf throws for an unknown manager or type, and parseInt throws for a
					// non-numeric interval. The catch below then stops parsing and keeps the
					// placements already read.
					Placement p = new Placement(x.getAttributeValue(null, "name"),
							ManagerType.valueOf(x.getAttributeValue(null, "manager")),
							ADType.valueOf(x.getAttributeValue(null, "type")),
							interval == null ? 0 : Integer.parseInt(interval),
							x.getAttributeValue(null, "text"),
							Boolean.parseBoolean(x.getAttributeValue(null, "notify")));
					// A later placement with the same name replaces the earlier one but keeps the
					// earlier position in the order.
					placements.put(p.name, p);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "settings_ad.xml: " + e);
		}
		for (Placement p : placements.values()) {
			// Only networks named by some placement get a manager. Any type other than the first
			// three maps to the Samsung manager.
			if (!managers.containsKey(p.manager))
				managers.put(p.manager, p.manager == ManagerType.CHARTBOOST ? ChartBoostManager.getInstance()
						: p.manager == ManagerType.FYBER ? FyberManager.getInstance()
						: p.manager == ManagerType.PLAYHAVEN ? PlayhavenManager.getInstance()
						: SamsungAdHubManager.getInstance());
		}
		for (ManagerBase m : managers.values()) {
			m.setCachingEnabled(caching);
			m.init();
		}
		// This is a read-only view, not a copy, so a later init that clears placements also
		// empties it.
		final Map<String, Placement> list = Collections.unmodifiableMap(placements);
		final Placement def = getPlacement(null);
		// deliver drops this when no delegate is set yet, so setDelegate must be called before
		// init.
		deliver(new Runnable() {
			public void run() {
				delegate.onConfigurationListLoaded(list, def);
			}
		});
	}

	/**
	 * Launches the placement's ad on the UI thread. An unknown placement, one launched before the minimum time since
	 * the last shown ad, or a network refusing the launch is reported as a failure; false when nothing was started.
	 */
	public static boolean launch(String name) {
		final Placement p = getPlacement(name);
		// An unknown placement and a placement with no manager both fail with INVALID_LOCATION.
		// Manager and type are null when the placement itself is unknown.
		final ManagerBase m = p == null ? null : managers.get(p.manager);
		if (m == null) {
			onAdFailure(name, p == null ? null : p.manager, NMAStatus.NMA_FAILED_STATUS_INVALID_LOCATION,
					p == null ? null : p.type, "No configured placement " + name);
			return false;
		}
		// Example: minInterval 30 gives 30000 ms, so an ad displayed at uptime 100000 blocks
		// launches until 130000.
		if (!minTimeChecksDisabled && lastShownTime >= 0 && SystemClock.uptimeMillis() - lastShownTime < p.minInterval * 1000L) {
			onAdFailure(p.name, p.manager, NMAStatus.NMA_FAILED_STATUS_REQUEST_ERROR, p.type, "Minimum time between placements");
			return false;
		}
		// The checks above run on the caller's thread and the network call runs later on the UI
		// thread. So true only means the launch was queued, and a refusal is reported
		// asynchronously.
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				boolean ok;
				// INTERSTITIAL and BANNER placements both fall through to launchInterstitial.
				if (p.type == ADType.MORE_GAMES)
					ok = m.launchMoreGames(mainActivity, p.name);
				else if (p.type == ADType.REWARDED_VIDEO)
					ok = m.launchRewardedVideo(mainActivity, p.name, p.text, p.flag);
				else if (p.type == ADType.OFFER_WALL)
					ok = m.launchOfferWall(mainActivity, p.name, p.text, p.flag);
				else
					ok = m.launchInterstitial(mainActivity, p.name);
				if (!ok)
					onAdFailure(p.name, p.manager, NMAStatus.NMA_FAILED_STATUS_REQUEST_ERROR, p.type, "Launch refused");
			}
		});
		return true;
	}

	/** Preloads the placement's interstitial or more-games ad (networks cache only when caching is on). */
	public static void cache(String name) {
		final Placement p = getPlacement(name);
		final ManagerBase m = p == null ? null : managers.get(p.manager);
		if (m == null) {
			Log.w(TAG, "No configured placement " + name);
			return;
		}
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Every type except MORE_GAMES, including rewarded video and offer wall, is cached
				// as an interstitial.
				if (p.type == ADType.MORE_GAMES)
					m.cacheMoreGames(p.name);
				else
					m.cacheInterstitial(p.name);
			}
		});
	}

	public static void setBannerVisible(final boolean visible) {
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Sent to every network, not only to those that have banner placements.
				for (ManagerBase m : managers.values())
					m.onBannerVisibilityChange(visible);
			}
		});
	}

	public static void onStart() {
		// Lifecycle calls are forwarded at once on the caller's thread, unlike launch and cache.
		// Before init the map is empty and nothing happens.
		for (ManagerBase m : managers.values())
			m.onStart();
	}

	public static void onStop() {
		for (ManagerBase m : managers.values())
			m.onStop();
	}

	public static void onPause() {
		for (ManagerBase m : managers.values())
			m.onPause();
	}

	public static void onResume() {
		for (ManagerBase m : managers.values())
			m.onResume();
	}

	public static void onDestroy() {
		for (ManagerBase m : managers.values())
			m.onDestroy();
	}

	public static void onBackPressed() {
		for (ManagerBase m : managers.values())
			m.onBackPressed();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ManagerBase m : managers.values())
			m.onActivityResult(requestCode, resultCode, data);
	}

	public static void onAdFailure(final String placement, final ManagerType manager, final NMAStatus error, final ADType type, final String message) {
		Log.d(TAG, "failed " + placement + " " + manager + " " + type + " " + error + ": " + message);
		deliver(new Runnable() {
			public void run() {
				delegate.didFailToLoadAd(placement, manager, error, type, message);
			}
		});
	}

	/** A dismissal after a completed one of the same placement (Chartboost reports both) is dropped. */
	public static void onAdDismiss(final String placement, final ManagerType manager, final NMAStatus status, final ADType type) {
		Log.d(TAG, "dismissed " + placement + " " + manager + " " + type + " " + status);
		// For a placement P, a COMPLETED dismissal records P and is delivered. The next
		// non-completed dismissal of P clears the record and is dropped. Dismissals of other
		// placements pass through unchanged.
		if (status == NMAStatus.NMA_DISMISS_STATUS_COMPLETED) {
			completedPlacement = placement;
		} else if (placement != null && placement.equals(completedPlacement)) {
			completedPlacement = null;
			return;
		}
		deliver(new Runnable() {
			public void run() {
				delegate.didDismissAd(placement, manager, status, type);
			}
		});
	}

	public static void onAdClicked(final String placement, final ManagerType manager, final ADType type) {
		Log.d(TAG, "clicked " + placement + " " + manager + " " + type);
		deliver(new Runnable() {
			public void run() {
				delegate.didClickOnAd(placement, manager, type);
			}
		});
	}

	public static void onAdDisplay(final String placement, final ManagerType manager, final ADType type) {
		Log.d(TAG, "displayed " + placement + " " + manager + " " + type);
		// Starts the minimum-interval window for every placement.
		lastShownTime = SystemClock.uptimeMillis();
		// A new display clears any leftover completed marker, so a later dismissal that is not
		// COMPLETED is not dropped.
		completedPlacement = null;
		deliver(new Runnable() {
			public void run() {
				delegate.didDisplayAd(placement, manager, type);
			}
		});
	}

	public static void onRewardReceived(final double amount, final boolean fromOfferWall) {
		Log.d(TAG, "reward " + amount);
		deliver(new Runnable() {
			public void run() {
				delegate.onRewardReceived(amount, fromOfferWall);
			}
		});
	}

	/**
	 * The raw list is handed on as the delegate's list of rewards, so its element type is not
	 * checked.
	 */
	@SuppressWarnings("unchecked")
	public static void onAdDismissedWithReward(final String placement, final ArrayList rewards) {
		Log.d(TAG, "dismissed with reward " + placement);
		deliver(new Runnable() {
			public void run() {
				delegate.onInterstitialDismissedWithReward(placement, rewards);
			}
		});
	}

	private static void deliver(Runnable r) {
		// Events that arrive before setDelegate are dropped, not queued.
		if (delegate == null)
			return;
		// On the main thread the delegate runs before this returns. From any other thread the call
		// is posted to the main looper and runs later.
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
	}
}
