/*
 * Exercises AdManagerBridge, NMALib, FyberManager and FlurryManager through the real main
 * activity, with a test double for each ad network. setUp clears the doubles' static fills, served
 * lists and events. Each test calls start() to build main, triggers ads through the bridge or
 * NMALib, and drives the doubles by closing, ending or pressing back. It then checks the engine
 * callbacks kept by adCalls and the events FlurryAgent logged. openAd and closeAd carry ad
 * activities through the platform's start-for-result round trip. Timed behaviour is checked by
 * advancing the main looper's clock.
 */
package com.zenlelor.namcoworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.chartboost.sdk.a_2;
import com.flurry.android.FlurryAgent;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.view.FullScreen;
import com.sec.android.ad.AdHubView;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.interstitial.SPInterstitialActivity;
import com.sponsorpay.publisher.interstitial.SPInterstitialAdCloseReason;
import com.sponsorpay.publisher.mbe.SPBrandEngageActivity;
import com.sponsorpay.publisher.ofw.SPOfferWallActivity;
import com.zenlelor.ads.FyberManager;
import com.zenlelor.ads.NMALib;
import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.NuCore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The ad jobs, from the game activity's start and the calls the engine makes. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerBridgeTest
{
	/**
	 * This prefix has no closing brace. Tests append "}" for the display event or ", Status=...}"
	 * for the dismiss event.
	 */
	static final String CB = "{AdType=INTERSTITIAL, Mode=singleplayer, Placement=interstitial, Provider=CHARTBOOST";
	ActivityController<main> controller;
	main activity;
	/**
	 * The last ad intent main started, kept so closeAd can send the result back for the same
	 * request.
	 */
	ShadowActivity.IntentForResult started;

	@Before
	public void setUp()
	{
		ShadowEngine.calls.clear();
		FlurryAgent.events.clear();
		// The doubles keep static state between tests, so the open impression and all fills are
		// reset.
		a_2.close(false);
		a_2.fills.clear();
		com.playhaven.android.Placement.served.clear();
		SponsorPayPublisher.fills.clear();
		AdHubView.served.clear();
		// Google is the default market. The Samsung test overrides it before calling start.
		BuildConfig.m_MarketType = BuildConfig.MarketType.MARKET_TYPE_GOOGLE;
		// This ANDROID_ID is what GetDeviceId returns in helpersAnswerTheEngine.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
	}

	void start()
	{
		NuCore.Servers.setSdrUrl(NuServer.sdr());
		controller = Robolectric.buildActivity(main.class).setup();
		activity = controller.get();
	}

	/** The calls into the engine's ad callbacks, in order. */
	List<String> adCalls()
	{
		List<String> calls = new ArrayList<String>();
		// Iterates a copy because Fyber adds calls from its own thread while this runs.
		for (String c : new ArrayList<String>(ShadowEngine.calls))
			if (c.matches("native(InterstitialFailed|OfferWallNotConfigured|ShowErrorMsg|DidCompleteVideo|GiveReward).*"))
				calls.add(c);
		return calls;
	}

	/** The ad activity main started for a result, as the platform shows it. */
	<T extends Activity> T openAd(Class<T> type)
	{
		started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		// The ad activity is built from the very intent main sent, as the platform would launch
		// it.
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Hands the closed ad activity's result back to main. */
	void closeAd(Activity ad)
	{
		// main's result handler receives the ad's own result code and data, tied to the request it
		// started.
		shadowOf(activity).receiveResult(started.intent, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());
	}

	/** Fyber asks for coins 3 s after its activity closes, on its own thread. */
	void awaitEngineCall(String call) throws InterruptedException
	{
		// Waits at most 150 × 100 ms = 15 s. It does not assert; the caller's assertEquals reports
		// a missing reward.
		for (int i = 0; i < 150 && !adCalls().contains(call); i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void startingTheGameSetsUpTheConfiguredNetworks()
	{
		start();
		assertSame(activity.rl, NMALib.getAdLayout());
		assertEquals(NMALib.ADType.OFFER_WALL, NMALib.getPlacement("offer_wall").getType());
		AdManagerBridge.launchAd("fyber_interstitial");
		// Nothing is filled, so Fyber fails with AdNotAvailable. On the Google market,
		// samsung_interstitial has no configured placement.
		AdManagerBridge.launchAd("samsung_interstitial");
		assertEquals(List.of("nativeInterstitialFailed(fyber_interstitial,AdNotAvailable)",
				"nativeInterstitialFailed(samsung_interstitial,No configured placement samsung_interstitial)"), adCalls());
	}

	@Test
	public void lifecycleReachesEveryNetwork()
	{
		start();
		FlurryManager.JInitFlurry("flurry-key");
		// The current OpenRequest count is saved so the resume below can be checked as exactly one
		// more.
		int sessions = OpenRequest.sent;
		controller.pause();
		assertNull(FlurryAgent.session);
		controller.resume();
		assertEquals("flurry-key", FlurryAgent.session);
		assertEquals(sessions + 1, OpenRequest.sent);
		// After onDestroy, a filled interstitial still fails with SESSION_NOT_STARTED.
		AdManagerBridge.onDestroy();
		a_2.fills.put("interstitial", 0);
		AdManagerBridge.launchAd("interstitial");
		assertEquals(List.of("nativeInterstitialFailed(interstitial,SESSION_NOT_STARTED)"), adCalls());
	}

	@Test
	public void interstitialsAreShownAndDismissedOrFail()
	{
		start();
		a_2.fills.put("interstitial", 0);
		SponsorPayPublisher.fills.add("interstitial");
		AdManagerBridge.launchAd("interstitial");
		// Closing without completion logs the Chartboost dismiss with status CLOSED.
		a_2.close(false);
		AdManagerBridge.launchAd("fyber_interstitial");
		SPInterstitialActivity ad = openAd(SPInterstitialActivity.class);
		ad.end(SPInterstitialAdCloseReason.ReasonUserClosedAd);
		closeAd(ad);
		// PlayHaven has no content served for this placement, so it logs ADS_FAILED and tells the
		// engine.
		AdManagerBridge.launchAd("ph_interstitial");
		assertEquals(List.of("ADS_DISPLAY " + CB + "}", "ADS_DISMISS " + CB + ", Status=NMA_DISMISS_STATUS_CLOSED}",
				"ADS_DISPLAY {AdType=INTERSTITIAL, Mode=singleplayer, Placement=fyber_interstitial, Provider=FYBER}",
				"ADS_DISMISS {AdType=INTERSTITIAL, Mode=singleplayer, Placement=fyber_interstitial, Provider=FYBER, Status=NMA_DISMISS_STATUS_CLOSED}",
				"ADS_FAILED {AdType=INTERSTITIAL, Message=No content for ph_interstitial, Mode=singleplayer, Placement=ph_interstitial, Provider=PLAYHAVEN, Status=NMA_FAILED_STATUS_UNKNOWN_ERROR}"),
				FlurryAgent.events);
		assertEquals(List.of("nativeInterstitialFailed(ph_interstitial,No content for ph_interstitial)"), adCalls());
	}

	@Test
	public void samsungStoreShowsInterstitialsOpensTheSellerPageAndShowsTheBanner()
	{
		// The market is set before start, so main sets up the Samsung networks.
		BuildConfig.m_MarketType = BuildConfig.MarketType.MARKET_TYPE_SAMSUNG;
		AdHubView.served.add("adhub-banner");
		start();
		AdManagerBridge.launchAd("samsung_more_games");
		// The seller page URI ends in the sellerDetail setting, "seller-detail".
		assertEquals("samsungapps://SellerDetail/seller-detail", shadowOf(activity).getNextStartedActivity().getDataString());
		// After a full pause and resume cycle, 10 s of looper time clear the resume guard.
		controller.pause().stop().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(AdManagerBridge.didResumeFromPlayHaven());
		AdManagerBridge.launchAd("cb_more_games");
		// With no Chartboost fill, more-games also makes the engine show an error message.
		assertEquals(List.of("nativeInterstitialFailed(cb_more_games,NO_AD_FOUND)", "nativeShowErrorMsg()"), adCalls());
		AdHubView.served.add("adhub-interstitial");
		AdManagerBridge.launchAd("samsung_interstitial");
		com.sec.android.ad.c_2.showing.close();
		// Entries 2 and 3 are the Samsung interstitial's display and dismiss. It is logged under
		// placement samsung_ad, not the name launched.
		assertEquals(List.of("ADS_DISPLAY {AdType=INTERSTITIAL, Mode=singleplayer, Placement=samsung_ad, Provider=SAMSUNG}",
				"ADS_DISMISS {AdType=INTERSTITIAL, Mode=singleplayer, Placement=samsung_ad, Provider=SAMSUNG, Status=NMA_DISMISS_STATUS_CLOSED}"),
				FlurryAgent.events.subList(2, 4));

		// The banner is added by posted work, so the looper runs first. The banner is then rl's
		// last child.
		shadowOf(Looper.getMainLooper()).idle();
		View banner = activity.rl.getChildAt(activity.rl.getChildCount() - 1);
		assertTrue(banner instanceof AdHubView);
		NMALib.setBannerVisible(true);
		assertEquals(View.VISIBLE, banner.getVisibility());
		NMALib.setBannerVisible(false);
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void watchedVideoCompletesAndRewards()
	{
		start();
		// The fill 5 becomes the reward, given after the completed video is reported.
		a_2.fills.put("video", 5);
		AdManagerBridge.launchAd("video");
		a_2.close(true);
		assertEquals(List.of("nativeDidCompleteVideo(true,true)", "nativeGiveReward(5)"), adCalls());
	}

	@Test
	public void offerWallCoinsAreRequestedWhenItCloses() throws Exception
	{
		start();
		// fyber_video is not an offer wall, so it only yields nativeOfferWallNotConfigured. The
		// started activity openAd takes belongs to offer_wall.
		AdManagerBridge.launchOfferWall("fyber_video");
		AdManagerBridge.launchOfferWall("offer_wall");
		SPOfferWallActivity wall = openAd(SPOfferWallActivity.class);
		// earned is set before the wall closes, so the delayed coin request finds 30.
		SponsorPayPublisher.earned = 30;
		wall.onBackPressed();
		closeAd(wall);
		awaitEngineCall("nativeGiveReward(30)");
		assertEquals(List.of("nativeOfferWallNotConfigured()", "nativeGiveReward(30)"), adCalls());
	}

	@Test
	public void coinPollRewardsTheDelta()
	{
		start();
		SponsorPayPublisher.earned = 12;
		// This runs on the calling thread here, so the reward of 12 is recorded without waiting.
		FyberManager.getInstance().requestNewCoins("offer_wall", true);
		assertEquals(List.of("nativeGiveReward(12)"), adCalls());
	}

	@Test
	public void cachedInterstitialIsPreloaded()
	{
		start();
		a_2.fills.put("interstitial", 0);
		NMALib.cache("interstitial");
		assertTrue(a_2.d("interstitial"));
	}

	@Test
	public void backKeyClosesTheChartboostImpression()
	{
		start();
		a_2.fills.put("interstitial", 0);
		AdManagerBridge.launchAd("interstitial");
		activity.onBackPressed();
		// Pressing back must leave no Chartboost impression open.
		assertFalse(a_2.h());
		// Entry 0 is the display event and entry 1 is the dismiss the back key caused.
		assertEquals("ADS_DISMISS " + CB + ", Status=NMA_DISMISS_STATUS_CLOSED}", FlurryAgent.events.get(1));
	}

	@Test
	public void activityResultsFinishFyberVideoAndPlayHavenContent() throws Exception
	{
		start();
		SponsorPayPublisher.fills.add("video");
		com.playhaven.android.Placement.served.add("ph_interstitial");
		AdManagerBridge.launchAd("fyber_video");
		SPBrandEngageActivity video = openAd(SPBrandEngageActivity.class);
		// Ending with true marks the video complete. The coins, 8, are set before closeAd so
		// Fyber's later request finds them.
		video.end(true);
		SponsorPayPublisher.earned = 8;
		closeAd(video);
		AdManagerBridge.launchAd("ph_interstitial");
		FullScreen content = openAd(FullScreen.class);
		// Backing out of PlayHaven content is logged as a CLOSED dismiss.
		content.onBackPressed();
		closeAd(content);
		awaitEngineCall("nativeGiveReward(8)");
		assertEquals(List.of("nativeDidCompleteVideo(true,true)", "nativeGiveReward(8)"), adCalls());
		assertTrue(FlurryAgent.events.contains("ADS_DISMISS {AdType=INTERSTITIAL, Mode=singleplayer, Placement=ph_interstitial, Provider=PLAYHAVEN, Status=NMA_DISMISS_STATUS_CLOSED}"));
	}

	@Test
	public void flurryCallsReachTheAgent()
	{
		start();
		FlurryManager.JInitFlurry("flurry-key");
		FlurryManager.JLogEvent("LEVEL_START");
		FlurryManager.JLogTimedEvent("LEVEL");
		FlurryManager.JEndTimedEvent("LEVEL");
		// Two parameters are passed with true, and FlurryAgent records them as a map of one timed
		// event.
		FlurryManager.JLogEventWithParameters("SCORE", new String[] {"points", "mode"}, new String[] {"10", "solo"}, 2, true);
		assertEquals("flurry-key", FlurryAgent.session);
		assertEquals(List.of("LEVEL_START", "LEVEL timed", "LEVEL ended", "SCORE {mode=solo, points=10} timed"), FlurryAgent.events);
	}

	@Test
	public void resumeGuardHoldsAfterFailuresWhileLoadingAndAfterDismissals()
	{
		start();
		// With nothing filled, the launch still sets the guard, and 10 s of looper time clear it.
		AdManagerBridge.launchAd("interstitial");
		assertTrue(AdManagerBridge.didResumeFromPlayHaven());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(AdManagerBridge.didResumeFromPlayHaven());
		a_2.fills.put("interstitial", 0);
		AdManagerBridge.launchAd("interstitial");
		assertTrue(AdManagerBridge.didResumeFromPlayHaven());
		// After a dismissal, the guard still holds at 2 s and is gone by 3 s.
		a_2.close(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(AdManagerBridge.didResumeFromPlayHaven());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(AdManagerBridge.didResumeFromPlayHaven());
	}

	@Test
	public void helpersAnswerTheEngine()
	{
		start();
		assertEquals("device-1", AdManagerBridge.GetDeviceId());
		assertEquals("seller-detail", AdManagerBridge.getSetting("sellerDetail"));
		assertNull(AdManagerBridge.getSetting("missing"));
		// The metric is the placement, ", ", the local IP address, ",", then the device's display
		// language.
		assertEquals("level_end, " + AdManagerBridge.getLocalIpAddress() + "," + Locale.getDefault().getDisplayLanguage(),
				AdManagerBridge.GetInterstitialMetric("level_end"));
	}
}
