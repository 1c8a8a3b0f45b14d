/*
 * Checks, under Robolectric, that connectivity callbacks registered by the resumed game activity
 * update the game's static network flags, and that pausing removes those callbacks. The test does
 * not use a real network. It calls each callback held by the shadow ConnectivityManager by hand.
 * It then idles the main looper so any posted work runs, and reads the static flags on main and
 * AdManagerBridge.
 */
package com.zenlelor.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zenlelor.namcoworks.AdManagerBridge;
import com.zenlelor.namcoworks.main;
import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.NuCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
public class NetworkObserverTest
{
	@Test
	public void networkChangesReachTheGameWhileResumed()
	{
		// Pausing first clears any callbacks still registered, so the list read below holds only
		// those added by this activity's setup.
		NetworkObserver.onPause();
		NuCore.Servers.setSdrUrl(NuServer.sdr());
		main activity = Robolectric.buildActivity(main.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reset after setup so the assertion below proves the flag was set by the onAvailable
		// callback, not by activity start-up.
		main.m_bTrackNetworkChange = false;

		for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks())
			callback.onAvailable(ShadowNetwork.newInstance(1));
		// Work the callbacks post to the main thread only runs when the looper is idled, so the
		// flags are read after this.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.m_bTrackNetworkChange);
		assertTrue(AdManagerBridge.bIsNetworkAvailable);

		for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks())
			callback.onLost(ShadowNetwork.newInstance(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AdManagerBridge.bIsNetworkAvailable);

		NetworkObserver.onPause();
		// After pause, no callback may remain registered.
		assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
	}
}
