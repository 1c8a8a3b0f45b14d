/*
 * Tests ad internals: gmsg handlers acting on an ad view and on a web-view controller, the signal
 * a generator builds, latencies kept across tracker instances, and a request-parameter check. Each
 * test gets a fresh activity, Signals generator and controller.
 */
package com.google.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.google.ads.internal.AdWebViewController;
import com.google.ads.internal.OverlayWebView;

import java.io.IOException;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdMobInternalsTest {
	Activity activity;
	Signals signals;
	AdWebViewController controller;

	/**
	 * Writes two fixed values so the extended signal has known content. An IOException becomes an
	 * AssertionError, so the test fails instead of ignoring it.
	 */
	static class Signals extends AbstractSignalGenerator {
		Signals(Context context) { super(context); }

		protected void collectBasicInfo(Context context) {}

		protected void collectExtendedInfo(Context context) {
			try {
				writeLong(1, 300);
				writeString(2, "en");
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		signals = new Signals(activity);
		controller = new AdWebViewController(activity, signals);
	}

	/**
	 * Builds a map from alternating keys and values; an odd number of arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static HashMap<String, String> gmsg(String... pairs) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		return map;
	}

	@Test
	public void urlGmsgsLoadResizeAndExpandTheAdView() {
		GoogleAdView view = new GoogleAdView(activity, 320, 50);
		new LoadUrlGmsgHandler().handle(gmsg("src", "file:///ad.html"), view);
		ResizeGmsgHandler resize = new ResizeGmsgHandler();
		resize.handle(gmsg("top", "10"), view);
		// Only top was given, so the other three margins stay 0.
		assertArrayEquals(new int[] {10, 0, 0, 0}, view.margins);
		resize.handle(gmsg("width", "300", "height", "250"), view);
		// The unreadable width is ignored, and the 300 x 250 size from the previous message is
		// kept.
		resize.handle(gmsg("width", "x"), view);
		assertEquals("file:///ad.html", view.adUrl);
		assertFalse(view.isExpanded());
		assertEquals(300, view.getAdWidth());
		assertEquals(250, view.getAdHeight());
	}

	@Test
	public void webViewGmsgsTouchActivateAndRefreshTheController() {
		new TouchGmsgHandler().handleGmsg(controller, gmsg("tx", "10", "ty", "20", "td", "30"), null);
		float density = activity.getResources().getDisplayMetrics().density;
		// Touch coordinates arrive in density-independent units and are stored scaled by the
		// density.
		assertEquals(10 * density, signals.lastUpEvent.getX(), 0.01);
		assertEquals(20 * density, signals.lastUpEvent.getY(), 0.01);

		ActivationOverlayGmsgHandler overlay = new ActivationOverlayGmsgHandler();
		overlay.handleGmsg(controller, gmsg("a", "1", "w", "100", "h", "50", "x", "5", "y", "6"), new OverlayWebView(activity));
		// The second message has an unreadable width, and the third is sent with a plain WebView.
		// The asserts expect neither to change the overlay set by the first, whose x, y, w and h
		// come back in that order.
		overlay.handleGmsg(controller, gmsg("w", "wide"), new OverlayWebView(activity));
		overlay.handleGmsg(controller, gmsg("a", "0"), new WebView(activity));
		assertTrue(controller.overlayActive);
		assertArrayEquals(new int[] {5, 6, 100, 50}, controller.overlay);

		new RefreshTimerTask(controller).run();
		assertEquals(1, controller.refreshes);
	}

	@Test
	public void signalIsAHashedPaddedKeyedBlock() throws Exception {
		byte[] coded = Base64.decode(signals.getExtendedSignal(activity, "slot-key"), Base64.DEFAULT);
		// The decoded signal goes through the encryptor with the same key and then through the
		// mixer into 256 bytes. The first 16 bytes must be the MD5 of the remaining 240.
		new KeyedEncryptor("slot-key".getBytes("UTF-8")).encrypt(coded);
		byte[] data = new byte[256];
		new ByteMixer().mix(coded, data);
		byte[] block = Arrays.copyOfRange(data, 16, 256);
		assertArrayEquals(MessageDigest.getInstance("MD5").digest(block), Arrays.copyOf(data, 16));
		// The block must begin with a fixed encoding of the two values written in
		// collectExtendedInfo.
		assertArrayEquals(new byte[] {7, 0x08, (byte) 0xAC, 0x02, 0x12, 2, 'e', 'n'}, Arrays.copyOf(block, 8));
		assertEquals("5", signals.getSignal(activity));
	}

	@Test
	public void latenciesAreKeptInThePrefs() {
		LatencyTracker tracker = new LatencyTracker(activity);
		tracker.markFetchStart();
		tracker.markClickStart("click-1");
		// Idling the looper for 250 ms advances the clock, so both latencies come out as exactly
		// 250.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		tracker.markFetchEnd();
		tracker.markClickEnd();
		// A fresh tracker reads the values back, so they must have been stored in the preferences
		// and not only in the first tracker.
		LatencyTracker read = new LatencyTracker(activity);
		assertEquals(250, read.getFetchLatency());
		assertEquals(250, read.getClickLatency());
		assertEquals("click-1", read.getClickString());
		read.reset();
		assertFalse(new LatencyTracker(activity).hasFetchLatency());
	}

	@Test(expected = IllegalArgumentException.class)
	public void requestParamsNeedAUrl() {
		new AdRequestParams(null, "", null, null, null);
	}
}
