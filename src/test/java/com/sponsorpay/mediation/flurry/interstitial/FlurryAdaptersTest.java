/*
 * Checks the Flurry interstitial and video mediation adapters against FlurryAdInterstitial's
 * static served list, which names the ad spaces that will fill. The configured spaces fyber_int
 * and fyber_vid tie each adapter to one entry in that list. The adapters fetch when constructed
 * and report on the main looper, so each step is followed by idling the looper.
 */
package com.sponsorpay.mediation.flurry.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.flurry.android.ads.FlurryAdInterstitial;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.mediation.SPMediationConfigurator;
import com.sponsorpay.mediation.flurry.FlurryMediationAdapter;
import com.sponsorpay.mediation.flurry.mbe.FlurryVideoMediationAdapter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlurryAdaptersTest {
	Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FlurryAdInterstitial.served.clear();
		SPMediationConfigurator.setConfiguration("FlurryAds", "interstitial.ad.name.space", "fyber_int");
		SPMediationConfigurator.setConfiguration("FlurryAds", "ad.name.space", "fyber_vid");
		// Credentials persist across tests, so start runs only when none exist yet.
		if (SponsorPay.getCurrentCredentials() == null)
			SponsorPay.start("app", "user-1", "token", activity);
	}

	@Test
	public void servedAdsAreShownThroughFlurryAndFireFyberEvents() {
		FlurryAdInterstitial.served.addAll(Arrays.asList("fyber_int", "fyber_vid"));
		FlurryMediationInterstitialAdapter interstitial = new FlurryMediationInterstitialAdapter(new FlurryMediationAdapter(), activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(interstitial.show(activity));
		FlurryAdInterstitial.showing.close(false);
		shadowOf(Looper.getMainLooper()).idle();
		// A second available after close shows that the adapter fetched again once the ad was
		// dismissed.
		assertEquals(Arrays.asList("available", "impression", "close", "available"), interstitial.events);

		FlurryVideoMediationAdapter video = new FlurryVideoMediationAdapter(new FlurryMediationAdapter(), activity);
		shadowOf(Looper.getMainLooper()).idle();
		video.startVideo(activity);
		FlurryAdInterstitial.showing.close(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("SPTPNValidationSuccess", "started", "played", "close", "SPTPNValidationSuccess"), video.events);
		// Playing the video leaves the activity in portrait orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void fetchFailuresAreReported() {
		FlurryMediationInterstitialAdapter interstitial = new FlurryMediationInterstitialAdapter(new FlurryMediationAdapter(), activity);
		FlurryVideoMediationAdapter video = new FlurryVideoMediationAdapter(new FlurryMediationAdapter(), activity);
		shadowOf(Looper.getMainLooper()).idle();
		// With served empty, both fetches fail: FILL_FAILED for the interstitial and the no-video
		// validation for the video.
		assertEquals(Arrays.asList("validation error: FILL_FAILED"), interstitial.events);
		assertEquals(Arrays.asList("SPTPNValidationNoVideoAvailable"), video.events);
	}
}
