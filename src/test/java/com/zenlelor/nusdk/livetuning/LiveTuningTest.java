package com.zenlelor.nusdk.livetuning;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import com.zenlelor.namcoworks.R;
import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.Config;
import com.zenlelor.nusdk.core.NuCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LiveTuningTest {
	NuServer server;
	Activity activity;
	final List<String> calls = new CopyOnWriteArrayList<>();

	final LiveTuningUpdateListener listener = new LiveTuningUpdateListener() {
		public void onStart() { calls.add("start"); }
		public void onProgressChange(long p) { calls.add("progress " + p); }
		public void onStateChange(BusyStateActivity.eNLTStates s) { calls.add("state " + s); }
		public void onFailed(boolean first) { calls.add("failed"); new Throwable("FAILED").printStackTrace(System.out); }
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
		NuCore.Servers.setSdrUrl(server.base + "/sdr");
		NuCore.SetNuCoreRetryDelay(-1);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		NuCore.init(new NuCore.ConfigInfo(Activity.class, 0, "1.0", server.gameKey, Config.eMarket.Google), activity, null);
		for (int i = 0; i < 200 && !NuCore.isInitSuccessfull(); i++) Thread.sleep(50);
		ShadowStatFs.registerStats(activity.getFilesDir(), 1000, 1000, 1000);
		server.files.put("a.txt", "hello".getBytes());
		server.files.put("p.zip", zip("z.txt", "zipped"));
	}

	@After
	public void tearDown() {
		NuCore.onDestroy(activity);
		server.stop();
	}

	static byte[] zip(String name, String text) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(b);
		z.putNextEntry(new ZipEntry(name));
		z.write(text.getBytes());
		z.close();
		return b.toByteArray();
	}

	/** Runs the main looper until the listener hears success or failure, confirming the busy screen's end. */
	void runUntilDone() throws Exception {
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
		server.update = "{\"appver\":\"2\",\"file\":[{\"command\":\"COPY\",\"dest\":\"a.txt\",\"source\":\"a.txt\"},"
				+ "{\"command\":\"SQL\",\"body\":\"CREATE TABLE t(x)\"}],"
				+ "\"pack\":[{\"name\":\"p1\",\"version\":\"3\",\"file\":[{\"command\":\"COPY\",\"dest\":\"p.zip\",\"source\":\"p.zip\",\"overwrite\":true,\"unzip\":1}]}]}";
		LiveTuningUpdateManager.init(activity, "live");
		LiveTuningUpdateManager.setListener(listener);
		LiveTuningUpdateManager.setBusyStateProps(Configuration.ORIENTATION_PORTRAIT, "Title", "Action", false,
				new BusyStateActivity.BusyStateConfigInfo(R.layout.nusdk_busy_state, R.id.nusdk_busy_title, R.id.nusdk_busy_info,
						R.id.nusdk_busy_action, R.id.nusdk_busy_progress_text, R.id.nusdk_busy_icon, R.id.nusdk_busy_progress,
						R.id.nusdk_busy_buttons, R.id.nusdk_busy_internal, R.id.nusdk_busy_external, R.id.nusdk_busy_confirm));
		LiveTuningUpdateManager.startBusyState();
		LiveTuningUpdateManager.getAndExecuteCommands("start");
		for (int i = 0; i < 100 && LiveTuningUpdateManager.m_pHTTPWebConn == null; i++) Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
		BusyStateActivity busy = Robolectric.buildActivity(BusyStateActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		runUntilDone();

		System.out.println(calls);
		assertEquals("start", server.await("/nlt", "trigger", "start").params.get("trigger"));
		assertTrue(calls.contains("success"));
		File live = new File(activity.getFilesDir(), "live");
		assertEquals("hello", new String(Files.readAllBytes(new File(live, "a.txt").toPath())));
		assertEquals("zipped", new String(Files.readAllBytes(new File(live, "z.txt").toPath())));
		assertEquals(NuServer.crc("hello".getBytes()), SQLDBManager.getFilesDB_FileCRC("a.txt", null));
		assertEquals(3, SQLDBManager.getPacksTable_PackSpec("p1").Version);
		assertEquals("Update complete.\nThe game is up to date.", ((android.widget.TextView) busy.findViewById(R.id.nusdk_busy_info)).getText().toString());
		assertTrue(LiveTuningUpdateManager.isOperationDone());
	}
}
