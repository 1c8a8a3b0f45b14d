/*
 * Implemented by the game to receive NMALib's events. The placement name and network type tell
 * which ad each call is about.
 */
package com.zenlelor.ads;

import com.playhaven.android.data.Reward;

import java.util.ArrayList;
import java.util.Map;

/** Receives NMALib's configuration and ad events, on the UI thread. */
public interface NMALibDelegate {
	/**
	 * Called once per init with a read-only view of the placements in file order and the first of
	 * them as default, or null when there are none.
	 */
	void onConfigurationListLoaded(Map<String, Placement> placementsMap, Placement defaultPlacement);
	void didFailToLoadAd(String placement, NMALib.ManagerType manager, NMALib.NMAStatus error, NMALib.ADType adType, String message);
	void didClickOnAd(String placement, NMALib.ManagerType manager, NMALib.ADType adType);
	void didDisplayAd(String placement, NMALib.ManagerType manager, NMALib.ADType adType);
	void didDismissAd(String placement, NMALib.ManagerType manager, NMALib.NMAStatus status, NMALib.ADType adType);
	/**
	 * rewards is the list the network handed to onAdDismissedWithReward.
	 */
	void onInterstitialDismissedWithReward(String placement, ArrayList<Reward> rewards);
	void onRewardReceived(double amount, boolean fromOfferWall);
}
