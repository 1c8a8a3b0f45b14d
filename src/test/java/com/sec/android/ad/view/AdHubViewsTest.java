/*
 * Exercises the text banner, carousel and MRAID ad views against an activity and a main-looper
 * Handler that turns each message into a string in messages. Image ads load a temporary four-byte
 * file by its file URI, and the same URI with .missing appended is used to force load failures.
 * Tests compare the whole message list, so the order and number of reports are part of what is
 * checked.
 */
package com.sec.android.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mraid.view.MraidView;
import com.sec.android.ad.AdError;
import com.sec.android.ad.info.AdInfo;
import com.sec.android.ad.vast.VastTracker;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdHubViewsTest {
	Activity activity;
	final List<String> messages = new ArrayList<String>();
	Handler handler;
	String image, missing;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// A message is the what code, plus an AdError's message, plus width x height when
				// what is 10. For example, what 9 with an AdError gives "9 fail to load adImage",
				// and what 10 with 300 and 250 gives "10 300x250".
				messages.add(msg.what + (msg.obj instanceof AdError ? " " + ((AdError) msg.obj).message : "")
						+ (msg.what == 10 ? " " + msg.getData().getInt("width") + "x" + msg.getData().getInt("height") : ""));
			}
		};
		File png = File.createTempFile("adimage", ".png");
		// Writes only four header bytes, so the URI points at a small file that exists.
		Files.write(png.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		image = png.toURI().toString();
		missing = image + ".missing";
	}

	/**
	 * Sets only type, size and the text Play now; each test adds the URLs its view needs.
	 */
	AdInfo ad(int type, int width, int height) {
		AdInfo info = new AdInfo();
		info.adType = type;
		info.width = width;
		info.height = height;
		info.text = "Play now";
		return info;
	}

	/** Image loads run off the main thread and report back on it. */
	void awaitMessages(int count) throws InterruptedException {
		// Waits up to 500 rounds of 20 ms, about ten seconds, and returns without failing; the
		// assertEquals that follows catches a short list.
		for (int i = 0; i < 500 && messages.size() < count; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void textBannersBindTheirAdAndReportLoadedOrFailed() throws Exception {
		TextBannerView plain = new TextBannerView(activity, handler, 320, 50);
		plain.bindAd(ad(1, 320, 50));
		plain.attachContent();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Play now", ((TextView) ((LinearLayout) plain.getChildAt(0)).getChildAt(0)).getText().toString());

		AdInfo rich = ad(6, 320, 50);
		rich.content = image;
		rich.thumbnailUrl = image;
		TextBannerView banner = new TextBannerView(activity, handler, 320, 50);
		banner.bindAd(rich);
		// Two reports are awaited before the factory check; after the missing URIs are bound, the
		// list ends in one load failure after the two 7 reports.
		awaitMessages(2);
		TextView line = (TextView) new TextViewFactory(banner).makeView();
		// A TextViewFactory for this type-6 banner makes views capped at two lines.
		assertEquals(2, line.getMaxLines());

		rich.content = missing;
		rich.thumbnailUrl = missing;
		new TextBannerView(activity, handler, 320, 50).bindAd(rich);
		awaitMessages(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("7", "7", "9 fail to load adImage"), messages);
	}

	@Test
	public void carouselLoadsItsImagesAndRotatesThem() throws Exception {
		AdInfo info = ad(3, 320, 50);
		info.imageUrl = image;
		info.carouselInfo = new AdInfo.CarouselInfo();
		info.carouselInfo.imageUrls = Arrays.asList(image, image);
		CarouselAdView carousel = new CarouselAdView(activity, handler, 320, 50, 320, 50, 0xFFFFFF);
		carousel.loadAd(info);
		awaitMessages(1);
		carousel.start();
		// Advancing five seconds of looper time runs the rotation; the view keeps a single child
		// while it swaps images, and its refresh rate stays at 9800.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, carousel.getChildCount());
		assertEquals(9800, carousel.getRefreshRate());

		info.imageUrl = missing;
		// A carousel whose main image is missing adds one AdError report after the first
		// carousel's 7.
		new CarouselAdView(activity, handler, 320, 50, 320, 50, 0xFFFFFF).loadAd(info);
		awaitMessages(2);
		assertEquals(Arrays.asList("7", "9 fail to load adImage"), messages);
	}

	@Test
	public void mraidAdLoadsExpandsAndCloses() {
		AdInfo info = ad(94, 320, 50);
		info.content = "<div>ad</div>";
		MraidAdView view = new MraidAdView(activity, handler, 320, 50);
		view.bindAd(info);
		shadowOf(Looper.getMainLooper()).idle();
		MraidView mraid = (MraidView) view.getChildAt(0);
		// The expected list is 22 and 7 from the load, then 10 carrying expand's 300x250, then 11
		// for close.
		mraid.expand("file:///expand", false, 300, 250);
		mraid.close();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("22", "7", "10 300x250", "11"), messages);
	}

	@Test
	public void expandableViewLoadsTracksItsExpansionAndCloses() {
		AdInfo info = ad(94, 320, 50);
		info.redirectUrl = "file:///r?";
		info.redirectParams = "p=1&";
		info.clickUrl = "u=2";
		info.vendor = "SEC";
		MraidExpandableView view = new MraidExpandableView(activity);
		view.setActivityHandler(handler);
		// setAdData with a null second argument, then loadAd, expand and close in that order, give
		// 21, 22 and 11; this view sends no 10 when it expands.
		view.setAdData(info, null);
		view.loadAd();
		view.expand("file:///expand", true, 300, 250);
		view.close();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("21", "22", "11"), messages);
		// The tracker's latest record is cktvo joined to the expand URL, so expanding is what gets
		// tracked.
		assertEquals("cktvofile:///expand", VastTracker.tracked.get(VastTracker.tracked.size() - 1));
		// Key code 4 is the back key, and the view still reports it handled after close.
		assertTrue(view.handleBackKey(4));
	}
}
