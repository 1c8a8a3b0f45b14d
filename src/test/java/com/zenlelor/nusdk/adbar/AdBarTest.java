/*
 * Tests the ad bar against the local fake server. It covers a server-chosen HTML ad shown in a
 * WebView, its rotation to the AdMob banner after the ad's timeout, the AD_SHOWN report for that
 * showing, and the bar thread surviving an unreachable config URL. setUp starts NuCore and waits
 * for init. Each test then inits the bar with the game's root layout, starts it, and uses waitFor
 * to poll static AdBar fields until each expected state appears.
 */
package com.zenlelor.nusdk.adbar;

import static com.zenlelor.nusdk.NuServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.NuCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class AdBarTest {
	NuServer server;
	Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new NuServer().screens();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server.startCore(activity, "/sdrs", 0, null);
		waitFor(NuCore::isInitSuccessfull);
	}

	@After
	public void tearDown() {
		NuCore.onDestroy(activity);
		server.stop();
	}

	@Test
	public void namcoAdShowsThenRotatesToAdMob() throws Exception {
		// Two entries: ad 100 with HTML and a 1 s timeout, then ad 3 with empty HTML, which the
		// test later expects as the AdMob banner; fields come as strings or numbers.
		server.adBar = "[{\"adid\":\"100\",\"html\":\"<p>Play Race</p>\",\"timeout\":\"1\"},{\"adid\":3,\"html\":\"\",\"timeout\":5}]";
		// The static flag is set per test; true here so the banner request can fill and take the
		// bar.
		AdRequest.fill = true;
		RelativeLayout game = new RelativeLayout(activity);
		activity.setContentView(game);
		AdBar.SetEnableAdMobStatistics(true);
		assertNull(AdBar.init(activity, game));
		assertNull(AdBar.start());
		// Wait for state 1 before checking the config request.
		waitFor(() -> AdBar.m_nAdBarState == 1);
		NuServer.Req req = server.await("/nab", "json", "1");
		assertEquals("0", req.params.get("ca"));
		assertEquals(server.gameKey, req.key);
		// Both the view's page finish and this visibility flag must be set before the bar is
		// expected to attach and show.
		AdBar.setAdVisible(true);

		waitFor(() -> shadowOf(AdBar.namcoCrossView).getLastLoadDataWithBaseURL() != null);
		WebView view = AdBar.namcoCrossView;
		assertEquals("<p>Play Race</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
		// The shadow WebView does not finish loads itself, so page completion, which lets the bar
		// attach the view, is fired by hand.
		shadowOf(view).getWebViewClient().onPageFinished(view, "empty://url");
		waitFor(() -> AdBar.adLayoutad.getChildCount() == 1 && AdBar.isAdVisible());
		assertSame(view, AdBar.adLayoutad.getChildAt(0));
		// The bar's own layout is inserted into the game layout passed to init.
		assertSame(game, AdBar.adLayoutad.getParent());

		// after its 1 s the AdMob banner takes the bar and its showing is reported
		waitFor(() -> AdBar.adLayoutad.getChildCount() == 1 && AdBar.adLayoutad.getChildAt(0) == AdBar.googleAdMobView);
		waitFor(() -> server.requests.stream().anyMatch(r -> "NAB.AD_SHOWN".equals(r.params.get("type"))));
		// The shown event carries the id of the AdMob entry, 3, not the HTML ad's 100.
		assertEquals("3", server.await("/event", "type", "NAB.AD_SHOWN").params.get("values[adid]"));
	}

	@Test
	public void unreachableConfigServerLeavesTheThreadRunning() throws Exception {
		RelativeLayout game = new RelativeLayout(activity);
		activity.setContentView(game);
		assertNull(AdBar.init(activity, game));
		// Port 1 refuses the connection, so no config body ever arrives.
		AdBar.strServerUrl = "http://127.0.0.1:1/nab"; // refused: no config body
		// A short initial delay so the first download attempt happens soon.
		AdBar.SetAdBarInitialDownloadDelay(100);
		assertNull(AdBar.start());
		waitFor(() -> AdBar.m_nAdBarState == 1);
		assertTrue(AdBar.isRunning());
		AdBar.stop();
		// stop must actually end the thread that survived the failed download.
		waitFor(() -> !AdBar.isRunning());
	}
}
