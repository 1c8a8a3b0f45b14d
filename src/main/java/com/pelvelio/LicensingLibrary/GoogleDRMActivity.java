/*
 * Runs the Google Play licence check as soon as licensing is set and turns the verifier's three
 * callbacks into UI-thread actions. An allowed check reports 0. A refused check reports -1,
 * releases the checker and replaces the licensing screen with BuyScreen. An application error goes
 * back to the main screen.
 */
package com.pelvelio.LicensingLibrary;

import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.LicensePolicy;
import com.google.android.vending.licensing.Obfuscator;
import com.zenlelor.drm.DRMModule;
import com.zenlelor.drm.R;

/**
 * Google Play licence check: asks the licence verifier with google.public.key; a refusal sends the
 * user to BuyScreen.
 */
public class GoogleDRMActivity extends BaseLicenseScreen implements LicenseCheckerCallback
{
	private static final byte[] SALT = new byte[] { 46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89 };
	LicenseChecker checker;

	@Override
	public void setLicensing(DRMLicensing licensing)
	{
		super.setLicensing(licensing);
		licensing.setContentView(R.layout.drmmenu);
		((TextView)licensing.findViewById(R.id.drm_menu_text)).setText(R.string.drm_validating);
		String deviceId = Settings.Secure.getString(licensing.getContentResolver(), Settings.Secure.ANDROID_ID);
		checker = new LicenseChecker(licensing, new LicensePolicy(licensing, new Obfuscator(SALT, licensing.getPackageName(), deviceId)),
				DRMModule.settings().get(DRMModule.Settings.ID.GOOGLE_PUBLIC_KEY));
		checker.checkAccess(this);
	}

	public void allow(int reason)
	{
		// Verifier callbacks may arrive off the UI thread, so each result is posted with
		// runOnUiThread.
		licensing.runOnUiThread(new Runnable() { public void run() { handleResult(0); } });
	}

	public void dontAllow(int reason)
	{
		licensing.runOnUiThread(new Runnable() {
			public void run()
			{
				handleResult(-1);
				// The checker is released here because the activity finishes right after.
				checker.onDestroy();
				licensing.startActivity(new Intent(licensing, BuyScreen.class));
				licensing.finish();
			}
		});
	}

	public void applicationError(int errorCode)
	{
		licensing.runOnUiThread(new Runnable() { public void run() { showMainScreen(); } });
	}
}
