/*
 * Checks the Chartboost interstitial and rewarded-video mediation adapters against the a_2 class,
 * whose static fills map controls which locations have an ad. setUp clears fills, calls a_2.a and
 * a_2.b with the activity, builds both adapters, and installs an ac delegate. That delegate
 * forwards each callback to the adapter method that fires the matching event. tearDown puts back
 * the delegate captured when the test object was created, and assertions read each adapter's
 * events list in order.
 */
package com.sponsorpay.mediation.chartboost.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.chartboost.sdk.a_2;
import com.chartboost.sdk.ac;
import com.sponsorpay.mediation.chartboost.ChartboostMediationAdapter;
import com.sponsorpay.mediation.chartboost.mbe.ChartboostVideoMediationAdapter;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartboostAdaptersTest {
	Activity activity;
	ChartboostInterstitialMediationAdapter interstitial;
	ChartboostVideoMediationAdapter video;
	/**
	 * Captured as a field initializer, before setUp replaces the delegate, so tearDown can restore
	 * it.
	 */
	ac saved = a_2.delegate;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		a_2.fills.clear();
		a_2.a(activity, "app", "signature");
		a_2.b(activity);
		interstitial = new ChartboostInterstitialMediationAdapter(new ChartboostMediationAdapter());
		video = new ChartboostVideoMediationAdapter(new ChartboostMediationAdapter());
		// Chartboost's callbacks reach the adapters the way Fyber's Chartboost adapter wires them
		a_2.a(new ac() {
			@Override public void didCacheInterstitial(String l) { interstitial.fyberSetAdAvailable(); }
			@Override public void didDisplayInterstitial(String l) { interstitial.fyberFireImpressionEvent(); }
			@Override public void didClickInterstitial(String l) { interstitial.fyberFireClickEvent(); }
			@Override public void didDismissInterstitial(String l) { interstitial.fyberFireCloseEvent(); }
			@Override public void didDisplayRewardedVideo(String l) { video.fyberNotifyVideoStarted(); }
			@Override public void didCompleteRewardedVideo(String l, int reward) { video.fyberSetVideoPlayed(); }
			@Override public void didDismissRewardedVideo(String l) { video.fyberNotifyCloseEngagement(); }
		});
	}

	@After
	public void tearDown() {
		a_2.a(saved);
	}

	@Test
	public void servedAdsAreShownThroughChartboostAndFireFyberEvents() {
		// Both locations get an entry, so each adapter finds an ad to cache and show.
		a_2.fills.put("fyber_interstitial", 0);
		a_2.fills.put("fyber_rewarded_video", 5);
		interstitial.checkForAds(activity);
		assertTrue(interstitial.show(activity));
		a_2.click();
		// Two clicks still yield a single click event in the expected list.
		a_2.click();
		// close(false) dismisses the interstitial; in the video part, close(true) adds played
		// before close.
		a_2.close(false);
		assertEquals(Arrays.asList("available", "impression", "click", "close"), interstitial.events);

		video.videosAvailable(activity);
		video.startVideo(activity);
		a_2.close(true);
		assertEquals(Arrays.asList("SPTPNValidationSuccess", "started", "played", "close"), video.events);
	}

	@Test
	public void withoutFillNothingIsShown() {
		// With fills cleared in setUp, show fails with the uncached-ad validation error, and
		// startVideo reports error after the no-video validation.
		assertFalse(interstitial.show(activity));
		assertEquals(Arrays.asList("validation error: Ad has not been cached yet."), interstitial.events);
		video.videosAvailable(activity);
		video.startVideo(activity);
		assertEquals(Arrays.asList("SPTPNValidationNoVideoAvailable", "error"), video.events);
	}
}
