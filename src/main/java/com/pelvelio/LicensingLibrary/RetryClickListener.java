/*
 * Retry button handler: clears retryNeeded and posts a runnable that reruns setup, so setLicensing
 * no longer takes the retry-view path.
 */
package com.pelvelio.LicensingLibrary;

import android.view.View;

class RetryClickListener implements View.OnClickListener
{	
	final NookLicenseScreen owner;
	RetryClickListener(NookLicenseScreen owner)
	{
		this.owner = owner;
	}
	
	public void onClick(View v)
	{
		NookLicenseScreen.retryNeeded = false;
		NookLicenseScreen.uiHandler.post(new RetryStartRunnable(this));
	}
	
}
