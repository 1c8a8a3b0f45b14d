/*
 * Receives the authorization response broadcast, copies its two integer extras into static fields
 * of NookLicenseScreen, and starts a delay thread that later rechecks them.
 */
package com.pelvelio.LicensingLibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AuthResponseReceiver extends BroadcastReceiver
{
	final NookLicenseScreen owner;
	
	AuthResponseReceiver(NookLicenseScreen owner)
	{
		this.owner = owner;
	}
	public void onReceive(Context context, Intent i)
	{
		// A missing extra yields 0, which recheckAuthorization treats as not authorized, since
		// only 1 grants.
		NookLicenseScreen.authorization = i.getIntExtra("com.bn.nook.intent.extra.APP_AUTHORIZATION", 0);
		NookLicenseScreen.authFailureReason = i.getIntExtra("com.bn.nook.intent.extra.APP_AUTHORIZATION_FAILURE_REASON", 0);
		AuthResponseDelayThread authThread = new AuthResponseDelayThread(this);
		authThread.start();

	}
}
