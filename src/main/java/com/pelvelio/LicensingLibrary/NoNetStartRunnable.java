/*
 * Reruns setup of the NookLicenseScreen after recheckAuthorization finds no network and
 * shouldRetryValidation returns false.
 */
package com.pelvelio.LicensingLibrary;

class NoNetStartRunnable implements Runnable {
	final NookLicenseScreen owner;
	NoNetStartRunnable(NookLicenseScreen owner)
	{
		this.owner = owner;
	}
	
	public void run() {
		NookLicenseScreen.instance.setLicensing(NookLicenseScreen.drmLicensing);
	}
}
