/*
 * Exit button handler: clears the retry flag, calls DRMLicensing.AIA, then aborts the screen,
 * which reports it as not licensed.
 */
package com.pelvelio.LicensingLibrary;

import android.view.View;

class ExitClickListener implements View.OnClickListener
{		
	final NookLicenseScreen owner;
	ExitClickListener(NookLicenseScreen owner)
	{
		this.owner = owner;
	}
		
	public void onClick(View v)
	{
		NookLicenseScreen.retryNeeded = false;
		DRMLicensing.AIA();
		owner.abort();
	}
}
