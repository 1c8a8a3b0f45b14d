/*
 * Runs the mediation library against stubbed ad networks. a_2.fills and SponsorPayPublisher.fills
 * decide which placements have an ad, and a_2.close ends the ad being shown. setUp resets the
 * static stubs, installs a delegate that writes each event as a string into events, turns
 * minimum-time checks on, and calls init and onStart. Init produces "config 8 interstitial" (eight
 * placements, interstitial as default), which opens every events list. Tests compare the events
 * with an exact ordered list.
 */
package com.zenlelor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.chartboost.sdk.a_2;
import com.playhaven.android.data.Reward;
import com.sponsorpay.publisher.SponsorPayPublisher;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules of the mediation core: placement routing, the minimum time between placements, the event funnel. */
@RunWith(RobolectricTestRunner.class)
public class NMALibTest {
	final List<String> events = new ArrayList<String>();
	Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Closes any ad a previous test left open, since the stub state is static.
		a_2.close(false);
		a_2.fills.clear();
		SponsorPayPublisher.fills.clear();
		NMALib.setDelegate(new NMALibDelegate() {
			public void onConfigurationListLoaded(Map<String, Placement> placements, Placement def) { events.add("config " + placements.size() + " " + def.name); }
			public void didFailToLoadAd(String p, NMALib.ManagerType m, NMALib.NMAStatus e, NMALib.ADType t, String msg) { events.add("fail " + p + " " + e); }
			public void didClickOnAd(String p, NMALib.ManagerType m, NMALib.ADType t) { events.add("click " + p); }
			public void didDisplayAd(String p, NMALib.ManagerType m, NMALib.ADType t) { events.add("display " + p + " " + m + " " + t); }
			public void didDismissAd(String p, NMALib.ManagerType m, NMALib.NMAStatus s, NMALib.ADType t) { events.add("dismiss " + p + " " + s); }
			// Left empty, so rewards given this way never appear in events.
			public void onInterstitialDismissedWithReward(String p, ArrayList<Reward> r) {}
			public void onRewardReceived(double amount, boolean offerWall) { events.add("reward " + amount); }
		});
		// The flag is static and one test turns it off, so it is turned back on for each test.
		NMALib.setMinTimeChecksDisabled(false);
		NMALib.init("app", NMALib.Store.GOOGLE_PLAY, activity, new RelativeLayout(activity), false);
		NMALib.onStart();
	}

	@Test
	public void placementsRouteToTheirNetworkAndType() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, launch still returns true but the delegate gets REQUEST_ERROR.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(NMALib.launch("interstitial"));
		shadowOf(cm).setActiveNetworkInfo(network);
		// The number stored with a fill is the reward paid when the ad completes. In the last
		// test, 7 gives "reward 7.0".
		a_2.fills.put("cb_more_games", 0);
		assertTrue(NMALib.launch("cb_more_games"));
		// Unknown placements, and samsung_interstitial here, return false with INVALID_LOCATION.
		assertFalse(NMALib.launch("nowhere"));
		assertFalse(NMALib.launch("samsung_interstitial"));
		// fyber_video is accepted, but its fills were cleared, so it fails with NO_FILL.
		assertTrue(NMALib.launch("fyber_video"));
		assertEquals(Arrays.asList("config 8 interstitial", "fail interstitial NMA_FAILED_STATUS_REQUEST_ERROR",
				"display cb_more_games CHARTBOOST MORE_GAMES", "fail nowhere NMA_FAILED_STATUS_INVALID_LOCATION",
				"fail samsung_interstitial NMA_FAILED_STATUS_INVALID_LOCATION", "fail fyber_video NMA_FAILED_STATUS_NO_FILL"), events);
		// Init also sets the reward notification text of the video publisher.
		assertEquals("Video watched", SponsorPayPublisher.uiStrings.get(SponsorPayPublisher.UIStringIdentifier.MBE_REWARD_NOTIFICATION));
	}

	@Test
	public void placementsWaitTheirMinimumTimeUnlessDisabled() {
		a_2.fills.put("interstitial", 0);
		NMALib.launch("interstitial");
		a_2.close(false);
		// A relaunch right after the close is refused: it returns false and reports REQUEST_ERROR.
		assertFalse(NMALib.launch("interstitial"));
		// Moving the main looper clock on by 60 seconds passes the interstitial's minimum time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(NMALib.launch("interstitial"));
		a_2.close(false);
		// With checks off, an immediate relaunch shows the ad again.
		NMALib.setMinTimeChecksDisabled(true);
		assertTrue(NMALib.launch("interstitial"));
		assertEquals(Arrays.asList("config 8 interstitial", "display interstitial CHARTBOOST INTERSTITIAL",
				"dismiss interstitial NMA_DISMISS_STATUS_CLOSED", "fail interstitial NMA_FAILED_STATUS_REQUEST_ERROR",
				"display interstitial CHARTBOOST INTERSTITIAL", "dismiss interstitial NMA_DISMISS_STATUS_CLOSED",
				"display interstitial CHARTBOOST INTERSTITIAL"), events.subList(0, 7));
	}

	@Test
	public void eventsReachTheDelegateOnTheUiThreadOnce() throws Exception {
		a_2.fills.put("video", 7);
		NMALib.launch("video");
		// Passing true ends the ad as COMPLETED, which pays the fill's 7.
		a_2.close(true);
		// The 4 coins are requested on a background thread. After join they are still missing from
		// events, and they only appear once the main looper runs, so delegate events are posted to
		// the UI thread.
		SponsorPayPublisher.earned = 4;
		Thread poll = new Thread(new Runnable() {
			public void run() {
				FyberManager.getInstance().requestNewCoins("offer_wall", false);
			}
		});
		poll.start();
		poll.join();
		assertEquals(Arrays.asList("config 8 interstitial", "display video CHARTBOOST REWARDED_VIDEO",
				"dismiss video NMA_DISMISS_STATUS_COMPLETED", "reward 7.0"), events);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("reward 4.0", events.get(4));
	}
}
