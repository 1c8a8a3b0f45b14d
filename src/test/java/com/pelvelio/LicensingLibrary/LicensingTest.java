/*
 * Drives the licensing flow under Robolectric from StartupActivity through DRMModule to
 * DRMLicensing, then checks what each licence outcome stores and which screen it starts next. Each
 * test walks that chain with launchToLicenceScreen, which builds every activity from the intent
 * its predecessor started, as found by next. DRMLicensing.licenseCallback, DRMLicensing.graceCount
 * and DRMModule.type are static and so shared across tests. For that reason the NOOK test sets the
 * type back to GOOGLE when it ends.
 */
package com.pelvelio.LicensingLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenlelor.drm.DRMModule;
import com.zenlelor.drm.R;
import com.zenlelor.drm.StartupActivity;
import com.zenlelor.namcoworks.main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicensingTest
{
	@Before
	public void signedApp()
	{
		// Gives the app's package one fixed signature before each test, so any code that reads the
		// package's signatures sees exactly one entry.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.zenlelor.namcoworks").signatures = new Signature[] { new Signature("30") };
	}

	/**
	 * Polls for up to 120 rounds of 50 ms, about six seconds, because a successor screen may be
	 * started late. It returns null on timeout, so a caller that dereferences the result fails
	 * there.
	 */
	static Intent next(Activity activity) throws InterruptedException
	{
		for (int i = 0; i < 120; i++)
		{
			// Running queued main-looper tasks first lets posted startActivity calls land before
			// the queue is checked.
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null)
				return intent;
			Thread.sleep(50);
		}
		return null;
	}

	/** The launcher with the shipped settings, as far as the licence screen. */
	static DRMLicensing launchToLicenceScreen() throws InterruptedException
	{
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		Intent toModule = next(startup);
		assertEquals(DRMModule.class.getName(), toModule.getComponent().getClassName());
		DRMModule module = Robolectric.buildActivity(DRMModule.class, toModule).setup().get();
		// With the shipped settings the module installs a GoogleDRMActivity as the static
		// callback, which later tests either call directly or replace.
		assertTrue(DRMLicensing.licenseCallback instanceof GoogleDRMActivity);
		Intent toLicensing = next(module);
		assertEquals(DRMLicensing.class.getName(), toLicensing.getComponent().getClassName());
		return Robolectric.buildActivity(DRMLicensing.class, toLicensing).setup().get();
	}

	@Test
	public void refusedLicenceIsStoredAndTheBuyScreenOpensTheBuyUrl() throws Exception
	{
		DRMLicensing licensing = launchToLicenceScreen();

		// In this environment the check refuses: FL is cleared, WV is set and GR is reset to 0.
		// Each is read with a default opposite to the expected value, so a missing key fails the
		// assertion.
		SharedPreferences prefs = licensing.getSharedPreferences("PMPrefs", 0);
		assertFalse(prefs.getBoolean("FL", true));
		assertTrue(prefs.getBoolean("WV", false));
		assertEquals(0, prefs.getInt("GR", -1));
		// A refusal finishes the licence screen and starts BuyScreen.
		assertTrue(licensing.isFinishing());
		Intent toBuy = next(licensing);
		assertEquals(BuyScreen.class.getName(), toBuy.getComponent().getClassName());

		BuyScreen buy = Robolectric.buildActivity(BuyScreen.class, toBuy).setup().get();
		Intent store = next(buy);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store intent's data must equal the configured GOOGLE_BUY_URL exactly.
		assertEquals(DRMModule.settings().get(DRMModule.Settings.ID.GOOGLE_BUY_URL), store.getDataString());
		// BuyScreen may finish itself after it launches the store, so this waits up to six seconds
		// before asserting.
		for (int i = 0; i < 120 && !buy.isFinishing(); i++)
			Thread.sleep(50);
		assertTrue(buy.isFinishing());
	}

	@Test
	public void licensedResultStartsTheGameAndCloses() throws Exception
	{
		DRMLicensing licensing = launchToLicenceScreen();
		// Drains the BuyScreen intent that the refusal left, so next sees only what handleResult
		// starts.
		shadowOf(licensing).getNextStartedActivity();

		// Result code 0 counts as licensed here, since the next started activity is the game's
		// main.
		DRMLicensing.licenseCallback.handleResult(0);

		assertEquals(main.class.getName(), next(licensing).getComponent().getClassName());
	}

	@Test
	public void refusedNookLicenceAsksTheNookServiceAgainAndStartsTheGameOnceOnAuthorisation() throws Exception
	{
		DRMLicensing refused = launchToLicenceScreen();
		assertEquals(BuyScreen.class.getName(), next(refused).getComponent().getClassName());
		// Switches the statics to the NOOK path; the refused Google screen's BuyScreen intent was
		// already consumed on the line above.
		DRMModule.type = DRMModule.Type.NOOK;
		DRMLicensing.setLicenseCallback(new NookLicenseScreen(main.class));

		DRMLicensing licensing = Robolectric.buildActivity(DRMLicensing.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The NOOK check starts no activity at first: it sends an authorisation request broadcast
		// and waits for the answer.
		assertEquals(null, shadowOf(licensing).getNextStartedActivity());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.bn.nook.intent.action.APP_AUTHORIZATION_CHECK_REQUEST".equals(i.getAction())));

		// The response action ends in main, matching the class given to NookLicenseScreen, and
		// extra value 1 leads to the game being started.
		licensing.sendBroadcast(new Intent("com.bn.nook.intent.action.APP_AUTHORIZATION_CHECK_RESPONSE.main")
				.putExtra("com.bn.nook.intent.extra.APP_AUTHORIZATION", 1));
		assertEquals(main.class.getName(), next(licensing).getComponent().getClassName());
		DRMLicensing.licenseCallback.handleResult(0);
		// The type is static, so it goes back to GOOGLE for the tests that expect the shipped
		// setting.
		DRMModule.type = DRMModule.Type.GOOGLE;
	}

	@Test
	public void settingsTakeTheDrmTypeFromBuildXmlAndEntriesFromSettingsXml() throws Exception
	{
		launchToLicenceScreen();

		// Both entries are read through DRMModule.settings() after a real launch, and the parsed
		// type must also land in the static DRMModule.type.
		assertEquals("GOOGLE", DRMModule.settings().get(DRMModule.Settings.ID.DRM_TYPE));
		assertEquals("https://play.google.com/store/apps/details?id=com.zenlelor.namcoworks", DRMModule.settings().get(DRMModule.Settings.ID.GOOGLE_BUY_URL));
		assertEquals(DRMModule.Type.GOOGLE, DRMModule.type);
	}

	@Test
	public void graceRetriesUntilMaxRetriesThenShowsTheNetworkError() throws Exception
	{
		DRMLicensing licensing = launchToLicenceScreen();
		final String[] message = new String[1];
		// This screen records the last message instead of showing it, so the test can see what
		// validateLicense reports.
		BaseLicenseScreen screen = new BaseLicenseScreen()
		{
			@Override
			public void onMessage(String msg)
			{
				message[0] = msg;
			}
		};
		screen.setLicensing(licensing);
		DRMLicensing.licenseCallback = screen;
		// Starting one below the maximum means the first validateLicense uses the last allowed
		// retry: it stores GR equal to the maximum and reports nothing. The second call goes past
		// the maximum and reports drm_network_error. For example, with a maximum of 3, the count
		// goes from 2 to 3, and then the next call shows the error.
		DRMLicensing.graceCount = DRMLicensing.getMaxRetries() - 1;

		licensing.validateLicense();
		assertEquals(DRMLicensing.getMaxRetries(), licensing.getSharedPreferences("PMPrefs", 0).getInt("GR", -1));
		assertEquals(null, message[0]);

		licensing.validateLicense();
		assertEquals(licensing.getString(R.string.drm_network_error), message[0]);
	}

	@Test
	public void vcastWithoutTheVCastAppSaysSoAndWithItRefuses() throws Exception
	{
		DRMLicensing licensing = launchToLicenceScreen();
		VCastDRMActivity vcast = new VCastDRMActivity();
		DRMLicensing.licenseCallback = vcast;
		vcast.setLicensing(licensing);
		TextView status = licensing.findViewById(R.id.drm_menu_text);
		// Polls up to 100 rounds of 20 ms while the status still reads drm_validating, because the
		// VCast check finishes later.
		for (int i = 0; i < 100 && status.getText().toString().equals(licensing.getString(R.string.drm_validating)); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(licensing.getString(R.string.vcast_not_installed), status.getText().toString());
		assertEquals(View.VISIBLE, vcast.actionButton.getVisibility());

		// Installing a package under the VCast app's name changes the outcome from not installed
		// to a refusal, shown as license_not_found.
		PackageInfo vcastApp = new PackageInfo();
		vcastApp.packageName = "com.verizon.vcast.apps";
		shadowOf(licensing.getPackageManager()).installPackage(vcastApp);
		// Calling checkLicense, handleLicenseError and updateStatusView directly re-runs the check
		// synchronously instead of waiting for the screen's own flow.
		vcast.handleLicenseError(vcast.licenseChecker.checkLicense("PACCEANDROIDDRM"));
		vcast.updateStatusView();
		assertEquals(licensing.getString(R.string.license_not_found), status.getText().toString());
	}
}
