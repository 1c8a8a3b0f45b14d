/*
 * Tests NuCore start-up and its services against a fake server. It covers reading the server
 * directory, the init event and its key, the session id and cookie, push-click reports, activity
 * lifecycle tracking and the static reflection helpers. setUp tears down any NuCore state, points
 * the directory URL at the fake, sets the retry delay and fixes ANDROID_ID to dev1, so each test
 * inits from a clean state. The init helper then waits for either the success event or an error,
 * depending on whether the server is expected down.
 */
package com.zenlelor.nusdk.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.content.Intent;

import com.zenlelor.namcoworks.main;
import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.pushnotification.AbstractC2DMPushNotificationReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NuCoreTest {
	NuServer server;
	Activity activity;
	final List<NuEvent> events = new CopyOnWriteArrayList<>();
	final List<NuError> errors = new CopyOnWriteArrayList<>();
	/**
	 * Records every event and error in the thread-safe lists above, which the init helper and
	 * asserts read.
	 */
	final NuListener listener = new NuListener() {
		public void onNotify(NuEvent e) { events.add(e); }
		public void onError(NuError e) { errors.add(e); }
	};

	@Before
	public void setUp() throws Exception {
		NuCore.onDestroy(null); // a game activity started by another test leaves NuCore initialised
		server = new NuServer();
		NuCore.Servers.setSdrUrl(server.base + "/sdr");
		NuCore.SetNuCoreRetryDelay(-1);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// dev1 is the device id the sdr request and session id are checked against.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
	}

	@After
	public void tearDown() {
		NuCore.onDestroy(activity);
		server.stop();
	}

	/** Inits NuCore and runs the main looper until the outcome (success, or an error when down) reaches the listener. */
	void init(boolean down) throws Exception {
		NuCore.init(new NuCore.ConfigInfo(Activity.class, 0, "1.0", server.gameKey, Config.eMarket.Google), activity, listener);
		// At most 200 rounds of 50 ms, about 10 s; nothing fails on timeout, and the test's
		// asserts decide.
		for (int i = 0; i < 200 && (down ? errors : events).isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void initReadsDirectoryAndKeepsSession() throws Exception {
		init(false);
		NuServer.Req sdr = server.await("/sdr", "devID", "dev1");
		assertEquals(activity.getPackageName(), sdr.params.get("appID"));
		// The directory request sends appIDType 3, while the shop page uses app_id_type=5.
		assertEquals("3", sdr.params.get("appIDType"));
		NuServer.Req req = server.await("/event", "type", "UNITE.INIT");
		assertEquals("POST", req.method);
		// The init event is signed with INIT_KEY; later requests such as PUSH.CLICK use the game
		// key.
		assertEquals(NuServer.INIT_KEY, req.key);
		assertEquals("42", req.params.get("values[game_id]"));
		assertTrue(NuCore.isInitSuccessfull());
		// The session id the fake hands out is derived from the device id.
		assertEquals(NuServer.sessionFor("dev1"), NuCore.getSessionId());
		assertTrue(events.get(0) instanceof CoreEvents.CoreInitSuccess);
	}

	@Test
	public void initWithServerDownReportsError() throws Exception {
		server.stop();
		init(true);
		assertFalse(NuCore.isInitSuccessfull());
		assertFalse(errors.isEmpty());
		assertTrue(events.isEmpty());
	}

	@Test
	public void pushClickIsReported() throws Exception {
		init(false);
		AbstractC2DMPushNotificationReceiver.setCampaignId(17);
		NuCore.sendPushClickEventRequest();
		NuServer.Req req = server.await("/event", "type", "PUSH.CLICK");
		assertEquals("17", req.params.get("campaign_id"));
		assertEquals("out", req.params.get("state"));
		assertEquals(server.gameKey, req.key);
		assertTrue(req.sigOk);
		// The session cookie's name carries the game id 42 from the directory, and its value is
		// the dev1 session.
		assertEquals("UNITE_SESSID_42=" + NuServer.sessionFor("dev1"), req.cookie);
	}

	@Test
	public void lifecycleFromMainReportsPushClickAndResets() throws Exception {
		AbstractC2DMPushNotificationReceiver.setCampaignId(5);
		final boolean[] called = { false };
		NuCore.setPushCallback(new NuCallBack() {
			public void invoke() { called[0] = true; }
		});
		// Launching main with the onClick extra makes it report a push click for campaign 5 during
		// setup, with no explicit init call.
		ActivityController<main> game = Robolectric.buildActivity(main.class, new Intent().putExtra("onClick", 0)).setup();
		NuServer.Req click = server.await("/event", "type", "PUSH.CLICK");
		assertEquals("5", click.params.get("campaign_id"));
		assertEquals(NuServer.INIT_KEY, server.await("/event", "type", "UNITE.INIT").key);
		// main supplies its own config, so this game key and main as MAIN_CLASS come from it.
		assertEquals("GAMEKEY000000000", NuCore.getGameKey());
		assertSame(main.class, NuCore.getConfigInfo().MAIN_CLASS);
		for (int i = 0; i < 100 && !called[0]; i++) Thread.sleep(50);
		assertTrue(called[0]);
		assertTrue(NuCore.isInApplication());
		// Pausing and stopping the activity must clear the in-application flag.
		game.pause().stop();
		assertFalse(NuCore.isInApplication());
		NuCore.onDestroy(game.get()); // main's own onDestroy ends the process (mainRenderer.appDestroy)
		assertFalse(NuCore.isInitSuccessfull());
		assertNull(NuCore.getSessionId());
	}

	@Test
	public void directoryAndIdentityComeFromSdr() throws Exception {
		init(false);
		// Module URLs come from the directory the fake serves, keyed by module or by name.
		assertEquals(server.base + "/naw", NuCore.getServerUrl(NuCore.getSdrKeyForModuleId(Config.eNuModule.AlertWindow)));
		assertEquals(server.base + "/nlt", NuCore.Servers.getServerUrl("Live Tuning"));
		assertEquals(42, NuCore.getGameId());
		assertEquals(server.gameKey, NuCore.getGameKey());
		assertEquals("admob-unit", NuCore.getAdMobID());
		assertTrue(NuCore.isTestMode());
		assertSame(activity.getApplication(), NuCore.getApplication());
	}

	/**
	 * Target for invokeStaticMethodInt: 4 in, 8 out.
	 */
	public static int twice(int n) {
		return 2 * n;
	}

	@Test
	public void reflectionHelpersCallByNameAndReportFailure() {
		NuCore.registerListener(listener);
		assertEquals(8, NuCore.invokeStaticMethodInt(NuCoreTest.class.getName(), "twice", new Class<?>[] { int.class }, new Object[] { 4 }));
		assertEquals("7", NuCore.invokeStaticMethodString(String.class.getName(), "valueOf", new Class<?>[] { int.class }, new Object[] { 7 }));
		// An unknown class gives null and reports an InternalException to the registered listener.
		assertNull(NuCore.invokeStaticMethodString("no.Such", "x"));
		assertTrue(errors.get(0) instanceof CoreErrors.InternalException);
		assertEquals(activity.getExternalCacheDir(), NuCoreReflection.getExternalCacheDir(activity));
	}
}
