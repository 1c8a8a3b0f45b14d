/*
 * Tests the alert window flow against the fake server. It fetches an alert list and shows each
 * entry in turn: a timed HTML alert, a dialog with buttons, a game list that loads images, and an
 * in-game action. It also covers an empty list and a stopped server. setUp starts NuCore with a
 * listener that collects errors, installs a layout as content, inits AlertWindow and records
 * in-game actions. The static request and png helpers are also used by the interstitial tests.
 */
package com.zenlelor.nusdk.alertwindow;

import static com.zenlelor.nusdk.NuServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.Config;
import com.zenlelor.nusdk.core.NuCore;
import com.zenlelor.nusdk.core.NuError;
import com.zenlelor.nusdk.core.NuEvent;
import com.zenlelor.nusdk.core.NuListener;
import com.zenlelor.util.net.WebConnectionErrors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AlertWindowTest {
	NuServer server;
	Activity activity;
	RelativeLayout layout;
	/**
	 * Thread-safe, since listener callbacks may add from other threads while waitFor reads.
	 */
	final List<String> calls = new CopyOnWriteArrayList<>();
	final List<NuError> errors = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = new NuServer().screens();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server.startCore(activity, "/sdrs", 0, new NuListener() {
			public void onNotify(NuEvent e) { }
			// Null errors are dropped so the list holds only real ones.
			public void onError(NuError e) { if (e != null) errors.add(e); }
		});
		waitFor(NuCore::isInitSuccessfull);
		layout = new RelativeLayout(activity);
		activity.setContentView(layout);
		AlertWindow.init(activity, true);
		AlertWindow.setInGameActionListener(new AlertWindowListener() {
			public void onAlertVisibilityChanged(boolean visible) { }
			public void onInGameActionReceived(String action) { calls.add("iga " + action); }
		});
	}

	@After
	public void tearDown() {
		NuCore.onDestroy(activity);
		server.stop();
	}

	/** Waits, running the main looper, for a request to path whose param key has value. */
	static NuServer.Req request(NuServer s, String path, String key, String value) throws InterruptedException {
		// The request must already be logged before await is called; await then returns the
		// matching one.
		waitFor(() -> s.requests.stream().anyMatch(r -> r.path.equals(path) && value.equals(r.params.get(key))));
		return s.await(path, key, value);
	}

	static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An 8×8 RGB image is enough for the loader to decode a drawable for the game row.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	@Test
	public void alertsShowInTurn() throws Exception {
		// One image at /files/g.png serves as header, background and game icon.
		server.files.put("g.png", png());
		String img = server.base + "/files/g.png";
		String games = new JSONArray().put(new JSONObject().put("mng_type", "3").put("mng_image", img).put("mng_text", "Race")
				.put("mng_info", "market://details?id=other.game").put("mng_game_name", "Other")).toString();
		String mng = new JSONObject().put("mng_image_header", img).put("mng_background", img).put("mng_bg_flag", "3")
				.put("mng_games_title_color", "FF0000").put("mng_array", games).toString();
		server.naw.put("awid=4", new JSONArray()
				.put(new JSONObject().put("type", 3).put("body", "<b>Sale</b>").put("timeout", 1))
				.put(new JSONObject().put("type", 1).put("title", "News").put("body", "Update ready")
						.put("buttons", new JSONArray().put(new JSONObject().put("label", "Get").put("type", 1))
								.put(new JSONObject().put("label", "Skip").put("type", 2))))
				.put(new JSONObject().put("type", 6).put("mng_alert", mng))
				.put(new JSONObject().put("type", 2).put("url", "iga://bonus")).toString());
		// Re-init with the Google market; the /naw request then carries marketID 3, checked at the
		// end.
		AlertWindow.init(activity, true, Config.eMarket.Google);
		AlertWindow.getAlerts(layout, null, 4, 0, 0);

		// a timed in-game alert: shown until its timeout, then the next one
		waitFor(() -> shadowOf(AlertWindow.m_WebView).getLastLoadData() != null);
		// The body is wrapped in html tags before loading.
		assertEquals("<html><b>Sale</b></html>", shadowOf(AlertWindow.m_WebView).getLastLoadData().data);
		assertTrue(AlertWindow.alertWindowIsShown());
		// The shadow WebView does not finish loads itself; after this the alert waits its 1 s
		// timeout before the dialog appears.
		shadowOf(AlertWindow.m_WebView).getWebViewClient().onPageFinished(AlertWindow.m_WebView, null);

		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update ready", shadowOf(dialog).getMessage());
		assertEquals("Get", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("Skip", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// The positive button closes the dialog and moves the queue on.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		waitFor(() -> AlertWindow.m_pMNGView != null);
		NAWMngView view = AlertWindow.m_pMNGView;
		MNGImageLoader loader = view.imageLoader;
		// The loader keeps a memory cache and a file cache, both keyed by image URL, and both must
		// hold the image.
		waitFor(() -> loader.memoryCache.get(img) != null);
		assertTrue(loader.fileCache.getFile(img).exists());
		ListView list = null;
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof ListView) list = (ListView) view.getChildAt(i);
		}
		// Within a row, child 0 is the icon and child 1 the game name.
		RelativeLayout row = (RelativeLayout) list.getAdapter().getView(0, null, list);
		assertEquals("Other", ((TextView) row.getChildAt(1)).getText().toString());
		assertNotNull(((ImageView) row.getChildAt(0)).getDrawable());
		// Clicking a row starts an activity whose data is the entry's mng_info.
		list.performItemClick(row, 0, 0);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=other.game", market.getDataString());
		AlertWindow.hideMngView();

		waitFor(() -> calls.contains("iga bonus"));
		waitFor(() -> !AlertWindow.isUpdating());
		assertEquals("3", server.await("/naw", "awid", "4").params.get("marketID"));
	}

	@Test
	public void emptyListEndsQuietlyAndServerDownGivesError() throws Exception {
		// An empty list must end the update with nothing shown and no callback.
		server.naw.put("awid=2", "[]");
		AlertWindow.getAlerts(layout, null, 2, 0, 0);
		server.await("/naw", "awid", "2");
		waitFor(() -> !AlertWindow.isUpdating());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(AlertWindow.alertWindowIsShown());
		assertTrue(calls.isEmpty());

		// With the server stopped, the fetch fails and an error whose class is nested in
		// WebConnectionErrors reaches the listener, with no dialog shown.
		server.stop();
		AlertWindow.getAlerts(layout, null, 2, 0, 0);
		waitFor(() -> !AlertWindow.isUpdating());
		assertTrue(errors.stream().anyMatch(e -> e.getClass().getEnclosingClass() == WebConnectionErrors.class));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
