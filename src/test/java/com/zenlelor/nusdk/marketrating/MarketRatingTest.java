/*
 * Robolectric tests for MarketRating, the rate-the-game prompt. Each test starts a NuServer,
 * brings up NuCore against it with a freshly built Activity, initialises MarketRating for a
 * package and market, and then resets its data. The tests raise the event count toward the prompt
 * threshold and press the dialog's buttons. They check the market intent, the flags saved in the
 * preferences file, the status, and the error object that incrementEventCount returns.
 */
package com.zenlelor.nusdk.marketrating;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.Config;
import com.zenlelor.nusdk.core.NuCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MarketRatingTest {
	NuServer server;
	Activity activity;
	MarketRating rating;

	@Before
	public void setUp() throws Exception {
		server = new NuServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server.startCore(activity, "/sdr", 0, null);
		rating = MarketRating.getInstance();
		rating.init("com.example.game", Config.eMarket.Google);
		// Runs after init so the test starts without the rated or chose-no flags that the tests
		// below find in MarketRating.PREF_FILE_NAME.
		rating.resetData();
	}

	@After
	public void tearDown() {
		NuCore.onDestroy(activity);
		server.stop();
	}

	/**
	 * Presses a button on the latest dialog, then idles the main looper so work posted by the
	 * click runs before the caller asserts; the dialog is returned for later isShowing checks.
	 */
	AlertDialog click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void promptAtThresholdAndYesOpensMarket() {
		// With a threshold of 2, the first increment shows no dialog and the second, reaching 2,
		// shows it.
		rating.setEventCountToPrompt(2);
		rating.incrementEventCount(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		rating.incrementEventCount(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Would you like to rate the game?", shadowOf(dialog).getMessage());
		assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// Yes starts ACTION_VIEW on the market URI built from the package given to init, closes
		// the dialog and stores the rated flag; any later increment returns AlreadyRated.
		click(AlertDialog.BUTTON_POSITIVE);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.game", market.getDataString());
		assertFalse(dialog.isShowing());
		assertTrue(activity.getSharedPreferences(MarketRating.PREF_FILE_NAME, 0).getBoolean(MarketRating.PREFKEY_WAS_RATED, false));
		assertEquals(MarketRating.eStatus.WasRated, rating.getStatus());
		assertTrue(rating.incrementEventCount(activity) instanceof MarketRatingErrors.AlreadyRated);
	}

	@Test
	public void noAndLaterAreRememberedAndCountsPastThresholdAreReported() {
		// The default threshold is 3. The third increment returns null, meaning no error, and
		// makes shouldPrompt true, while a fourth returns EventCountExceedsCountToPrompt. Passing
		// a null Activity is accepted at each of these counts.
		assertEquals(3, rating.getEventCountToPrompt());
		rating.incrementEventCount(null);
		rating.incrementEventCount(null);
		assertNull(rating.incrementEventCount(null));
		assertTrue(rating.shouldPrompt());
		assertTrue(rating.incrementEventCount(null) instanceof MarketRatingErrors.EventCountExceedsCountToPrompt);

		// Setting showButtonLater on promptInfo gives the dialog a neutral Later button. Choosing
		// it sets ChoseLater and resets the event count to 0, so shouldPrompt turns false again.
		rating.promptInfo.showButtonLater = true;
		rating.showPrompt(activity);
		click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(MarketRating.eStatus.ChoseLater, rating.getStatus());
		assertEquals(0, rating.getEventCount());
		assertFalse(rating.shouldPrompt());

		rating.showPrompt(activity);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.getSharedPreferences(MarketRating.PREF_FILE_NAME, 0).getBoolean(MarketRating.PREFKEY_CHOSE_NO, false));
		// After init() runs again, the status is ChoseNotTo, matching the chose-no flag that the
		// No button stored. Increments then return UserChoseNotToRate, and no market activity has
		// been started.
		rating.init();
		assertEquals(MarketRating.eStatus.ChoseNotTo, rating.getStatus());
		assertTrue(rating.incrementEventCount(activity) instanceof MarketRatingErrors.UserChoseNotToRate);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
