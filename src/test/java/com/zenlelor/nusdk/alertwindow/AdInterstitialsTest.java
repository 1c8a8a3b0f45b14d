/*
 * Tests interstitial ads. It loads entry-point lists from the fake server's naw replies, picks
 * AdMob or the featured app by each point's priority, reports shown, failed and loaded events, and
 * sets up Tapjoy from directory ids. setUp resets the static AdRequest.fill and
 * TapjoyConnect.featuredApp, so by default neither source has an ad. It then registers a callback
 * that records download and list results as strings, which waitFor polls.
 */
package com.zenlelor.nusdk.alertwindow;

import static com.zenlelor.nusdk.alertwindow.AlertWindowTest.request;
import static com.zenlelor.nusdk.NuServer.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;

import com.google.ads.AdRequest;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyFeaturedAppObject;
import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.NuCore;
import com.zenlelor.nusdk.tapjoy.NuTapjoy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdInterstitialsTest {
	NuServer server;
	Activity activity;
	/**
	 * CopyOnWriteArrayList, because callbacks may append from other threads while the test thread
	 * reads and clears it.
	 */
	final List<String> calls = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = new NuServer().screens();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server.startCore(activity, "/sdrs", 0, null);
		waitFor(NuCore::isInitSuccessfull);
		AdRequest.fill = false;
		TapjoyConnect.featuredApp = null;
		AdInterstitials.init(activity, new AdInterstitials.InterstitialCallBack() {
			public void onAdDownload(boolean available) { calls.add("download " + available); }
			public void onAdListPopulated(boolean success) { calls.add("populated " + success); }
		}, true);
	}

	@After
	public void tearDown() {
		NuCore.onDestroy(activity);
		server.stop();
	}

	@Test
	public void adMobWithoutFillFallsBackToFeaturedApp() throws Exception {
		// The query key picks the fake's reply; the type=4 entries carry the AdMob unit id, the
		// type=5 ones do not.
		server.naw.put("type=5", "[{\"entryPointId\":1,\"active\":1}]");
		server.naw.put("type=4", "[{\"entryPointId\":1,\"active\":1,\"admobid\":\"unit-1\"}]");
		AdInterstitials.updateAds();
		waitFor(() -> calls.contains("populated true"));
		// Both fetched lists are persisted to files under filesDir.
		assertTrue(new String(Files.readAllBytes(new File(activity.getFilesDir(), "InterstitialSave.dat").toPath())).contains("unit-1"));
		assertTrue(new File(activity.getFilesDir(), "FeaturedAppSave.dat").exists());

		// With AdMob still unfilled, giving Tapjoy a featured app lets the fallback supply the ad
		// even though AdMob is tried first.
		TapjoyConnect.featuredApp = new TapjoyFeaturedAppObject();
		AdInterstitials.setPriority(1, AdInterstitials.AdPriority.AdMob_First);
		AdInterstitials.getAd(1);
		waitFor(() -> calls.contains("download true"));
		AdInterstitials.showAd();
		// The shown event names the source that supplied the ad in values[interstitialSource].
		assertEquals("1", request(server, "/event", "type", "INTERSTITIAL.SHOWN").params.get("values[interstitialSource]"));
		AdInterstitials.onResume();
	}

	@Test
	public void bothSourcesEmptyFailThenFillLoadsAndEmptyReplyKeepsList() throws Exception {
		server.naw.put("type=5", "[{\"entryPointId\":2,\"active\":1}]");
		server.naw.put("type=4", "[{\"entryPointId\":2,\"active\":1,\"admobid\":\"unit-2\"}]");
		AdInterstitials.updateAds();
		waitFor(() -> calls.contains("populated true"));
		AdInterstitials.setPriority(2, AdInterstitials.AdPriority.TJ_First);
		AdInterstitials.getAd(2);
		waitFor(() -> calls.contains("download false"));
		request(server, "/event", "type", "INTERSTITIAL.FAILED");

		calls.clear();
		// Second round drops the type=5 reply. The featured-app entry for point 2 survives the
		// update, so a missing reply keeps the old list, while the new AdMob unit replaces unit-2.
		server.naw.remove("type=5");
		server.naw.put("type=4", "[{\"entryPointId\":2,\"active\":1,\"admobid\":\"unit-3\"}]");
		// Now AdMob fills, so the next getAd succeeds from the AdMob unit.
		AdRequest.fill = true;
		AdInterstitials.updateAds();
		waitFor(() -> calls.contains("populated true"));
		assertEquals("FeaturedApp", AdInterstitials.m_featApp.get(2));
		AdInterstitials.getAd(2);
		waitFor(() -> calls.contains("download true"));
		assertEquals("unit-3", AdInterstitials.m_ads.get(2));
		request(server, "/event", "type", "INTERSTITIAL.LOADED");
	}

	@Test
	public void tapjoyConnectsWithDirectoryIds() {
		// The expected app id and key are the values the fake serves in its directory.
		NuTapjoy.initTapjoy(activity);
		assertTrue(NuTapjoy.isTapjoyEnabled());
		assertEquals("tj-app", NuTapjoy.getTapjoy().appId);
		assertEquals("tj-key", NuTapjoy.getTapjoy().secretKey);
	}
}
