/*
 * Builds the VCast licence screen with its action button hidden, starts the check on a separate
 * LicenseCheckThread, and maps a returned code in handleLicenseError. Validated and trial codes
 * report 0. A missing VCast app runs VCastMissingRunnable. Every other code shows a matching
 * message, reveals the button and reports -1.
 */
package com.pelvelio.LicensingLibrary;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.verizon.vcast.apps.LicenseAuthenticator;
import com.zenlelor.drm.R;

/**
 * VCast licence screen: LicenseCheckThread asks the VCast licence checker, ShowResultRunnable shows
 * the answer here.
 */
public class VCastDRMActivity extends BaseLicenseScreen
{
	static boolean redirectRequested = false;
	static int errorCode = 0;

	int pendingCode;
	LicenseAuthenticator licenseChecker;
	boolean cancelled = false;
	Handler handler;
	Runnable actionRunnable;
	Activity activity;
	Button actionButton;
	String statusMessage = "";
	TextView statusView;

	static void logDebug2(String str)
	{
		Log.d("DEBUG", str);
	}

	@Override
	public void setLicensing(DRMLicensing licensing)
	{
		super.setLicensing(licensing);
		activity = licensing;
		// Created on the thread that calls setLicensing, so runnables posted to it run on that
		// thread.
		handler = new Handler();
		activity.setContentView(R.layout.vcastdrm);
		statusView = (TextView)activity.findViewById(R.id.drm_menu_text);
		actionButton = (Button)activity.findViewById(R.id.Button02);
		// Stays hidden while validating; only the failure path of handleLicenseError makes it
		// visible.
		actionButton.setVisibility(Button.GONE);
		actionButton.setOnClickListener(new FinishClickListener(this));
		statusMessage = activity.getString(R.string.drm_validating);
		updateStatusView();
		licenseChecker = new LicenseAuthenticator(activity);
		// Built once here and kept, so the same result runnable can be posted to the handler
		// later.
		actionRunnable = new ShowResultRunnable(this);
		new LicenseCheckThread(this).start();
	}

	void handleLicenseError(int code)
	{
		switch (code)
		{
			case LicenseAuthenticator.LICENSE_VALIDATED:
			case LicenseAuthenticator.LICENSE_TRIAL_VALIDATED:
				handleResult(0);
				return;
			case LicenseAuthenticator.VCAST_APP_NOT_INSTALLED:
				// Runs in place rather than being posted, and returns before the button is shown
				// and the -1 result is reported.
				new VCastMissingRunnable(this).run();
				return;
			case LicenseAuthenticator.LICENSE_NOT_FOUND:
				statusMessage = activity.getString(R.string.license_not_found);
				break;
			case LicenseAuthenticator.ITEM_NOT_PURCHASED:
				statusMessage = activity.getString(R.string.license_no_purchased);
				break;
			// Any code not listed, including unexpected ones, gets the generic licence error text.
			default:
				statusMessage = activity.getString(R.string.license_error);
				break;
		}
		actionButton.setVisibility(Button.VISIBLE);
		handleResult(-1);
	}

	void updateStatusView()
	{
		statusView.setText(statusMessage);
	}

	@Override
	public void onPause()
	{
		// Records that the screen has paused.
		cancelled = true;
	}
}
