/*
 * Runs on the UI handler after Retry is pressed and reruns setup of the current NookLicenseScreen.
 */
package com.pelvelio.LicensingLibrary;

class RetryStartRunnable implements Runnable {
	final RetryClickListener owner;
	RetryStartRunnable(RetryClickListener owner)
	{
		this.owner = owner;
	}
	
	public void run() {
		NookLicenseScreen.instance.setLicensing(NookLicenseScreen.drmLicensing);
	}
}
