/*
 * Robolectric tests of the live-tuning update flow: NuServer serves an update description (JSON
 * "file" and "pack" commands) and files, and LiveTuningUpdateManager downloads and installs them
 * under files/live, reporting to a listener that records each event in calls. Setup starts a
 * NuCore session against the server, waits for it, registers disk space and resets the manager's
 * static state; teardown stops the service thread before destroying the core. Visible runs go
 * through BusyStateActivity, whose confirm button runUntilDone presses. Other tests cover
 * UniteEventManager's queue, Decompress and SQLDBManager's tables.
 */
package com.zenlelor.nusdk.livetuning;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlelor.namcoworks.R;
import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.NuCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LiveTuningTest {
	NuServer server;
	Activity activity;
	/**
	 * Thread-safe list because the listener is called from the service thread while the test
	 * thread reads it.
	 */
	final List<String> calls = new CopyOnWriteArrayList<>();

	/**
	 * Each callback is recorded as a short string, e.g. "progress 5"; requestDownloadLocation
	 * answers with location 1 at once so the flow can go on.
	 */
	final LiveTuningUpdateListener listener = new LiveTuningUpdateListener() {
		public void onStart() { calls.add("start"); }
		public void onProgressChange(long p) { calls.add("progress " + p); }
		public void onStateChange(BusyStateActivity.eNLTStates s) { calls.add("state " + s); }
		public void onFailed(boolean first) { calls.add("failed"); }
		public void onSuccess() { calls.add("success"); }
		public void onUpdateFound() { calls.add("found"); }
		public void requestDownloadLocation() { calls.add("location?"); LiveTuningUpdateManager.setNLTDownloadLocation(1); }
		public void notifyNoMemory(long n) { calls.add("nomem"); }
		public void launchRemoveUSBDialog() { }
		public void onSDCardRemoved() { }
	};

	@Before
	public void setUp() throws Exception {
		server = new NuServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server.startCore(activity, "/sdr", 0, null);
		// Waits up to 200 × 50 ms, about 10 s, for the core session.
		for (int i = 0; i < 200 && !NuCore.isInitSuccessfull(); i++) Thread.sleep(50);
		ShadowStatFs.registerStats(activity.getFilesDir(), 1000, 1000, 1000);
		server.files.put("a.txt", "hello".getBytes());
		server.files.put("p.zip", zip("z.txt", "zipped"));
		// Clears stored packs and the manager's statics so each test starts from no installed
		// update.
		LiveTuningUpdateManager.Mock_FilesDB.Tables.Packs.clear();
		LiveTuningUpdateManager.reset();
		LiveTuningUpdateManager.m_bNoConnectivity = false; // reset() keeps it for the process
		LiveTuningUpdateManager.setLiveTuningInvisible(false);
		// External storage starts removed; only the location test mounts it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
	}

	@After
	public void tearDown() throws Exception {
		Thread t = LiveTuningUpdateManager.m_pDMServiceThread;
		// Stops and joins a still-running service thread so the next test does not find it alive.
		if (t != null && t.isAlive()) {
			LiveTuningUpdateManager.stop();
			t.join(5000);
		}
		NuCore.onDestroy(activity);
		server.stop();
	}

	/**
	 * Runs without the busy screen, with trigger "boot"; results reach only the listener.
	 */
	void startInvisible(String update) {
		server.update = update;
		LiveTuningUpdateManager.setLiveTuningInvisible(true);
		LiveTuningUpdateManager.init(activity, "live");
		LiveTuningUpdateManager.setListener(listener);
		LiveTuningUpdateManager.startBusyState();
		LiveTuningUpdateManager.getAndExecuteCommands("boot");
	}

	/** Starts the server's update with the busy screen, triggered "start", and opens the screen it asks for. */
	BusyStateActivity startVisible() throws Exception {
		LiveTuningUpdateManager.init(activity, "live");
		LiveTuningUpdateManager.setListener(listener);
		LiveTuningUpdateManager.setBusyStateProps(Configuration.ORIENTATION_PORTRAIT, "Title", "Action", false,
				config());
		LiveTuningUpdateManager.startBusyState();
		LiveTuningUpdateManager.getAndExecuteCommands("start");
		// Waits up to 2 s for the HTTP connection to exist, then idles so the started busy
		// activity is recorded.
		for (int i = 0; i < 100 && LiveTuningUpdateManager.m_pHTTPWebConn == null; i++) Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
		return Robolectric.buildActivity(BusyStateActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	/** A zip of the entries given as name, text pairs. */
	static byte[] zip(String... namesAndTexts) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(b);
		// Entries come in name, text pairs; an odd count would read past the array's end.
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			z.putNextEntry(new ZipEntry(namesAndTexts[i]));
			z.write(namesAndTexts[i + 1].getBytes());
		}
		z.close();
		return b.toByteArray();
	}

	/**
	 * Wires the busy screen's layout and its view ids.
	 */
	static BusyStateActivity.BusyStateConfigInfo config() {
		return new BusyStateActivity.BusyStateConfigInfo(R.layout.nusdk_busy_state, R.id.nusdk_busy_title, R.id.nusdk_busy_info,
				R.id.nusdk_busy_action, R.id.nusdk_busy_progress_text, R.id.nusdk_busy_icon, R.id.nusdk_busy_progress,
				R.id.nusdk_busy_buttons, R.id.nusdk_busy_internal, R.id.nusdk_busy_external, R.id.nusdk_busy_confirm);
	}

	/** Runs the main looper until the listener hears success or failure, confirming the busy screen's end. */
	void runUntilDone() throws Exception {
		// Up to 400 rounds of 50 ms, about 20 s; the confirm button is clicked when it is shown
		// and not yet confirmed, since the screen waits for it.
		for (int i = 0; i < 400 && !calls.contains("success") && !calls.contains("failed"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (BusyStateActivity.bButtonConfirm != null && BusyStateActivity.bButtonConfirm.getVisibility() == View.VISIBLE && !BusyStateActivity.confirmOK) {
				BusyStateActivity.bButtonConfirm.performClick();
			}
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void visibleUpdateInstallsFilesAndShowsProgress() throws Exception {
		// One loose copy, one SQL command, and pack p1 version 3 holding a zip to overwrite and
		// unzip plus a copy into a subfolder.
		server.update = "{\"appver\":\"2\",\"file\":[{\"command\":\"COPY\",\"dest\":\"a.txt\",\"source\":\"a.txt\"},"
				+ "{\"command\":\"SQL\",\"body\":\"CREATE TABLE t(x)\"}],"
				+ "\"pack\":[{\"name\":\"p1\",\"version\":\"3\",\"file\":[{\"command\":\"COPY\",\"dest\":\"p.zip\",\"source\":\"p.zip\",\"overwrite\":true,\"unzip\":1},"
				+ "{\"command\":\"COPY\",\"dest\":\"maps/w2.txt\",\"source\":\"a.txt\"}]}]}";
		BusyStateActivity busy = startVisible();
		runUntilDone();

		// Waits for the /nlt request whose trigger is "start".
		assertEquals("start", server.await("/nlt", "trigger", "start").params.get("trigger"));
		assertTrue(calls.contains("success"));
		File live = new File(activity.getFilesDir(), "live");
		assertEquals("hello", new String(Files.readAllBytes(new File(live, "a.txt").toPath())));
		assertEquals("zipped", new String(Files.readAllBytes(new File(live, "z.txt").toPath())));
		assertEquals("hello", new String(Files.readAllBytes(new File(live, "maps/w2.txt").toPath())));
		// The installed file's CRC and the pack version 3 are recorded.
		assertEquals(NuServer.crc("hello".getBytes()), SQLDBManager.getFilesDB_FileCRC("a.txt", null));
		assertEquals(3, SQLDBManager.getPacksTable_PackSpec("p1").Version);
		assertEquals("Update complete.\nThe game is up to date.", ((TextView) busy.findViewById(R.id.nusdk_busy_info)).getText().toString());
		// The table created by the SQL command must exist.
		assertTrue(SQLDBManager.executeSQL("INSERT INTO t(x) VALUES (1)"));
		assertTrue(LiveTuningUpdateManager.isOperationDone());
	}

	@Test
	public void invisibleUpdateReportsToListenerAndAsksLocation() throws Exception {
		// External storage is mounted with space, so the listener is asked for a location; answer
		// 1 still installs into files/live.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		startInvisible("{\"appver\":\"5\",\"file\":[{\"command\":\"COPY\",\"dest\":\"a.txt\",\"source\":\"a.txt\"}],\"pack\":[]}");
		runUntilDone();
		assertEquals("boot", server.await("/nlt", "trigger", "boot").params.get("trigger"));
		// containsAll checks presence only, not order; "progress 5" matches the 5 bytes of
		// "hello".
		assertTrue(calls.containsAll(Arrays.asList("found", "state DOWNLOAD", "progress 5", "location?", "state INSTALL", "state COMPLETE", "success")));
		String dir = new File(activity.getFilesDir(), "live").getPath();
		assertEquals("hello", new String(Files.readAllBytes(new File(dir, "a.txt").toPath())));
		assertEquals(dir, LiveTuningUpdateManager.getDownloadDirAbsolutePath());
		assertEquals(5, LiveTuningUpdateManager.getNLTDownloadSize());
	}

	@Test
	public void queriesAndStopBeforeAndAfterAnUpdate() throws Exception {
		LiveTuningUpdateManager.init(activity, "live");
		assertEquals("live", LiveTuningUpdateManager.getLiveDirName());
		assertEquals("live", LiveTuningUpdateManager.getDownloadDirRelativePath());
		// Removed storage is not mounted, while MEDIA_SHARED counts as busy.
		assertFalse(LiveTuningUpdateManager.checkSDCardMounted());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
		assertTrue(LiveTuningUpdateManager.checkSDCardBusy());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(LiveTuningUpdateManager.didReceiveNoNetError());
		assertFalse(LiveTuningUpdateManager.didReceiveNoMemoryError());
		// An update with no commands must still end with "success" as the last event.
		server.update = "{\"appver\":\"1\",\"file\":[],\"pack\":[]}";
		LiveTuningUpdateManager.setLiveTuningInvisible(true);
		LiveTuningUpdateManager.setListener(listener);
		LiveTuningUpdateManager.startBusyState();
		LiveTuningUpdateManager.getAndExecuteCommands("boot");
		runUntilDone();
		assertEquals("success", calls.get(calls.size() - 1));
		assertTrue(LiveTuningUpdateManager.isOperationDone());
		// The temp dir is the live dir plus "/temp".
		assertEquals(new File(activity.getFilesDir(), "live").getPath() + "/temp", LiveTuningUpdateManager.getTempDirAbsolutePath());
		LiveTuningUpdateManager.m_pDMServiceThread.join(5000);
		assertEquals("live", LiveTuningUpdateManager.getDownloadDirRelativePath());
	}

	@Test
	public void busyScreenHelpersEditTheScreen() {
		BusyStateActivity.init(Configuration.ORIENTATION_PORTRAIT, "T", "I", "A", config());
		BusyStateActivity busy = Robolectric.buildActivity(BusyStateActivity.class).setup().get();
		// The key "NLT_ERROR" must be shown as "Update error".
		assertTrue(BusyStateActivity.setTextViewText(R.id.nusdk_busy_title, "NLT_ERROR"));
		assertEquals("Update error", ((TextView) busy.findViewById(R.id.nusdk_busy_title)).getText().toString());
		assertTrue(BusyStateActivity.setImageViewImage(R.id.nusdk_busy_icon, new ColorDrawable(Color.RED)));
		// Setting an image on a TextView id fails.
		assertFalse(BusyStateActivity.setImageViewImage(R.id.nusdk_busy_title, new ColorDrawable(Color.RED)));
		assertTrue(BusyStateActivity.hideView(R.id.nusdk_busy_action, true));
		assertEquals(View.GONE, busy.findViewById(R.id.nusdk_busy_action).getVisibility());
		assertTrue(BusyStateActivity.showView(R.id.nusdk_busy_action));
		assertEquals(View.VISIBLE, busy.findViewById(R.id.nusdk_busy_action).getVisibility());
		// 4096 max, step 1024, two increments: 2048 gives 50% and "2 / 4 KB".
		BusyStateActivity.setMaxProgress(4096);
		BusyStateActivity.setStep(1024);
		BusyStateActivity.increment();
		BusyStateActivity.increment();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50, ((ProgressBar) busy.findViewById(R.id.nusdk_busy_progress)).getProgress());
		assertEquals("2 / 4 KB", ((TextView) busy.findViewById(R.id.nusdk_busy_progress_text)).getText().toString());
	}

	@Test
	public void crcMismatchFailsTheUpdate() throws Exception {
		// CRC "1" does not match the downloaded "hello", so the pack fails.
		startInvisible("{\"appver\":\"2\",\"file\":[],\"pack\":[{\"name\":\"p2\",\"version\":\"1\",\"file\":"
				+ "[{\"command\":\"COPY\",\"dest\":\"b.txt\",\"source\":\"a.txt\",\"crc\":\"1\"}]}]}");
		runUntilDone();
		assertTrue(calls.contains("failed"));
		assertFalse(calls.contains("success"));
		// The update stays available and the service thread keeps running until stop(), and the
		// bad file is not kept.
		assertTrue(LiveTuningUpdateManager.isUpdateAvailable());
		Thread service = LiveTuningUpdateManager.m_pDMServiceThread;
		assertTrue(service.isAlive());
		LiveTuningUpdateManager.stop();
		service.join(5000);
		assertFalse(service.isAlive());
		assertFalse(new File(activity.getFilesDir(), "live/b.txt").exists());
	}

	@Test
	public void looseFileCrcMismatchFailsTheUpdate() throws Exception {
		startInvisible("{\"appver\":\"2\",\"file\":[{\"command\":\"COPY\",\"dest\":\"b.txt\",\"source\":\"a.txt\",\"crc\":\"1\"}],\"pack\":[]}");
		runUntilDone();
		assertTrue(calls.contains("failed"));
		assertFalse(calls.contains("success"));
		assertFalse(new File(activity.getFilesDir(), "live/b.txt").exists());
	}

	@Test
	public void installErrorDialogOkLetsTheUpdateEnd() throws Exception {
		new File(activity.getFilesDir(), "live/d").mkdirs(); // the destination is a folder: the install fails
		// The folder already at "d" makes the copy fail even with overwrite set.
		server.update = "{\"appver\":\"2\",\"file\":[{\"command\":\"COPY\",\"dest\":\"d\",\"source\":\"a.txt\",\"overwrite\":true}],\"pack\":[]}";
		startVisible();
		// Polls, pressing OK on each error dialog shown, until the flow reaches COMPLETE.
		NuServer.waitFor(() -> {
			Dialog error = ShadowDialog.getLatestDialog();
			if (error != null && error.isShowing()) // the user presses OK on each error
				((AlertDialog) error).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			return calls.contains("state COMPLETE");
		});
		assertTrue(calls.contains("failed"));
		BusyStateActivity.confirmOK = true; // the last confirm, on the busy screen that OK closed
		LiveTuningUpdateManager.m_pDMServiceThread.join(5000);
	}

	@Test
	public void updateAfterAnOfflineFailureRuns() throws Exception {
		NuCore.onDestroy(activity); // offline: NuCore has no session
		// A global timeout is set for the offline run and set back to 60000 afterwards.
		LiveTuningUpdateManager.setGlobalTimeout(-1);
		startInvisible("{\"appver\":\"1\",\"file\":[],\"pack\":[]}");
		runUntilDone();
		assertTrue(calls.contains("failed"));
		LiveTuningUpdateManager.m_pDMServiceThread.join(5000);
		LiveTuningUpdateManager.setGlobalTimeout(60000);

		server.startCore(activity, "/sdr", 0, null);
		NuServer.waitFor(NuCore::isInitSuccessfull);
		// After the core restarts, a new trigger must reach the server, so the earlier failure
		// does not block later runs.
		LiveTuningUpdateManager.getAndExecuteCommands("online");
		assertEquals("online", server.await("/nlt", "trigger", "online").params.get("trigger"));
	}

	@Test
	public void eventQueueSendsAndSavesWhileServerAway() throws Exception {
		// Backoff drops to 20 ms to keep retries quick and is set back to 5000 at the end.
		UniteEventManager.BACKOFF_INCREMENT_EVENT = UniteEventManager.m_lBackoff = 20;
		UniteEventManager.setEventServerUrl(server.base + "/lan");
		UniteEventManager.init(activity);
		UniteEventManager.sendCustomEvent("LEVEL", Collections.singletonMap("score", "9"));
		UniteEventManager.sendUniteEvent("START", "now");
		// Custom events go to /event with the game key; unite events go to /lan with "UNITE.START"
		// as a and the value as b.
		assertEquals(server.gameKey, server.await("/event", "score", "9").key);
		assertEquals("now", server.await("/lan", "a", "UNITE.START").params.get("b"));

		// While the server is away the events go to the unite_events table; the test polls up to
		// 10 s and expects the first row to be SAVED with its params as JSON.
		server.away = true;
		UniteEventManager.sendCustomEvent("LOST", Collections.singletonMap("k", "1"));
		UniteEventManager.sendCustomEvent("SAVED", Collections.singletonMap("k", "2"));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("database.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		String saved = null;
		for (int i = 0; i < 200 && saved == null; i++) {
			Thread.sleep(50);
			Cursor c = db.rawQuery("SELECT eventID, message FROM unite_events", null);
			if (c.moveToNext()) saved = c.getString(0) + " " + c.getString(1);
			c.close();
		}
		db.close();
		assertEquals("SAVED {\"k\":\"2\"}", saved);
		server.away = false;
		// Sending "LoadEvents" with the server back must deliver both queued events.
		UniteEventManager.sendCustomEvent("LoadEvents", "");
		server.await("/event", "k", "2");
		server.await("/event", "k", "1");
		UniteEventManager.BACKOFF_INCREMENT_EVENT = UniteEventManager.m_lBackoff = 5000;
	}

	@Test
	public void decompressSizesAndUnzipsWithProgress() throws Exception {
		File zip = new File(activity.getCacheDir(), "t.zip");
		Files.write(zip.toPath(), zip("sub/two.txt", "two", "z.txt", "zipped"));
		Decompress d = new Decompress(zip.getPath(), activity.getCacheDir() + "/out");
		// 3 + 6 = 9 bytes uncompressed.
		assertEquals(9, d.getUncompressedTotalSize());
		final long[] got = new long[1];
		d.setListener(new DecompressListener() {
			// The listener sums the bytes reported, which must also come to 9.
			public void onProgressChanged(byte[] data, int n, long size) { got[0] += n; }
		});
		assertTrue(d.unzip());
		assertEquals(9, got[0]);
		assertEquals("two", new String(Files.readAllBytes(new File(activity.getCacheDir(), "out/sub/two.txt").toPath())));
		assertEquals("zipped", new String(Files.readAllBytes(new File(activity.getCacheDir(), "out/z.txt").toPath())));
		// Both unzip methods return false for a missing archive.
		assertFalse(new Decompress(activity.getCacheDir() + "/none.zip", activity.getCacheDir() + "/out").unzip());
		assertFalse(new Decompress(activity.getCacheDir() + "/none.zip", activity.getCacheDir() + "/out").unzip2());
	}

	@Test
	public void updateWithNothingToDownloadDeletesAndDoesNotRecordABadZip() throws Exception {
		// The first run installs old.txt as part of pack p4 version 1.
		startInvisible("{\"appver\":\"2\",\"file\":[],\"pack\":[{\"name\":\"p4\",\"version\":\"1\",\"file\":[{\"command\":\"COPY\",\"dest\":\"old.txt\",\"source\":\"a.txt\"}]}]}");
		runUntilDone();
		File old = new File(activity.getFilesDir(), "live/old.txt");
		assertTrue(old.exists());
		calls.clear();
		server.files.put("bad.zip", "not a zip".getBytes());
		// The second run has bad.zip with a matching CRC that is not a zip, plus p4 version 2
		// deleting old.txt.
		server.update = "{\"appver\":\"3\",\"file\":[{\"command\":\"COPY\",\"dest\":\"bad.zip\",\"source\":\"bad.zip\",\"unzip\":1,\"crc\":\""
				+ NuServer.crc("not a zip".getBytes()) + "\"}],"
				+ "\"pack\":[{\"name\":\"p4\",\"version\":\"2\",\"file\":[{\"command\":\"DEL\",\"dest\":\"old.txt\"}]}]}";
		LiveTuningUpdateManager.getAndExecuteCommands("again");
		runUntilDone();
		// The run must succeed, delete old.txt, raise p4 to 2 and leave bad.zip out of the files
		// table (CRC 0).
		assertTrue(calls.contains("success"));
		assertFalse(old.exists());
		assertEquals(2, SQLDBManager.getPacksTable_PackSpec("p4").Version);
		assertEquals(0, SQLDBManager.getFilesDB_FileCRC("bad.zip", null));
	}

	@Test
	public void sqlTablesKeepFilesAndPacks() {
		SQLDBManager.createOrOpenDB(activity, 299);
		// A CRC above the int range stays 4000000000 as a long and as text in the JSON.
		SQLDBManager.updateFilesTable("a.txt", null, 4000000000L);
		SQLDBManager.updatePacksTable("p", 2);
		assertEquals(4000000000L, SQLDBManager.getFilesDB_FileCRC("a.txt", null));
		assertEquals("[{\"file\":\"a.txt\",\"crc\":\"4000000000\"}]", SQLDBManager.generateFileStringJSON());
		assertEquals(2, SQLDBManager.getPacksTable_PackSpec("p").Version);
		// An unknown pack gives null and an unknown file gives CRC 0.
		assertNull(SQLDBManager.getPacksTable_PackSpec("q"));
		assertEquals(0, SQLDBManager.getFilesDB_FileCRC("b.txt", "q"));
		SQLDBManager.deleteFromFilesTable("a.txt", null);
		assertEquals("[]", SQLDBManager.generateFileStringJSON());
		// The database file lives in the files directory.
		assertTrue(new File(activity.getFilesDir(), "database.db").exists());
	}
}
