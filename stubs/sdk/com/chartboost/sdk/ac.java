// Stand-in for the Chartboost SDK delegate (ProGuard name com.chartboost.sdk.ac): the callbacks a_2 reports to, no-ops by default.
package com.chartboost.sdk;

import com.chartboost.sdk.c.a_2.b_2;

/**
 * Unlike the Chartboost SDK's delegate, which also has callbacks such as didFailToRecordClick,
 * this stub has only the callbacks listed here.
 */
public abstract class ac {
	public boolean shouldRequestInterstitial(String location) { return true; }
	public boolean shouldDisplayInterstitial(String location) { return true; }
	public void didCacheInterstitial(String location) {}
	public void didFailToLoadInterstitial(String location, b_2 error) {}
	public void didDismissInterstitial(String location) {}
	public void didCloseInterstitial(String location) {}
	public void didClickInterstitial(String location) {}
	public void didDisplayInterstitial(String location) {}
	public boolean shouldRequestMoreApps(String location) { return true; }
	public boolean shouldDisplayMoreApps(String location) { return true; }
	public void didFailToLoadMoreApps(String location, b_2 error) {}
	public void didCacheMoreApps(String location) {}
	public void didDismissMoreApps(String location) {}
	public void didCloseMoreApps(String location) {}
	public void didClickMoreApps(String location) {}
	public void didDisplayMoreApps(String location) {}
	public void didCacheRewardedVideo(String location) {}
	public void didFailToLoadRewardedVideo(String location, b_2 error) {}
	public void didDismissRewardedVideo(String location) {}
	public void didCloseRewardedVideo(String location) {}
	public void didClickRewardedVideo(String location) {}
	public void didCompleteRewardedVideo(String location, int reward) {}
	public void didDisplayRewardedVideo(String location) {}
	public boolean shouldDisplayRewardedVideo(String location) { return true; }
}
