/*
 * Base contract for one ad network. It keeps only the initialised and caching flags and leaves
 * setup, lifecycle forwarding, banner handling, caching and launching to subclasses.
 */
package com.zenlelor.ads;

import android.app.Activity;
import android.content.Intent;

/**
 * One ad network behind NMALib: set up from the ad settings, launched by placement, and told of the game activity's
 * lifecycle.
 */
public abstract class ManagerBase {
	protected boolean m_bInitialised = false;
	/**
	 * NMALib.init sets this from its caching argument just before calling init.
	 */
	protected boolean m_bCachingEnabled = false;

	public boolean isCachingEnabled() {
		return m_bCachingEnabled;
	}

	public void setCachingEnabled(boolean enabled) {
		m_bCachingEnabled = enabled;
	}

	public abstract void init();
	public abstract void onStart();
	public abstract void onStop();
	public abstract void onPause();
	public abstract void onResume();
	public abstract void onDestroy();
	public abstract void onBackPressed();
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void onBannerVisibilityChange(boolean visible);
	public abstract void adBannerViewToAdLayout();
	public abstract void cacheInterstitial(String placement);
	public abstract void cacheMoreGames(String placement);
	/**
	 * Each launch returns whether the network accepted the request, and NMALib reports false as a
	 * refused launch.
	 */
	public abstract boolean launchInterstitial(Activity activity, String placement);
	public abstract boolean launchMoreGames(Activity activity, String placement);
	/**
	 * text and flag come from the placement's text and notify attributes.
	 */
	public abstract boolean launchOfferWall(Activity activity, String placement, String text, boolean flag);
	public abstract boolean launchRewardedVideo(Activity activity, String placement, String text, boolean flag);
}
