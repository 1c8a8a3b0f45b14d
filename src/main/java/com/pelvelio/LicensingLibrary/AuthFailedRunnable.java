/*
 * Reruns setup of the current NookLicenseScreen with the shared licensing object once
 * authorization has failed.
 */
package com.pelvelio.LicensingLibrary;

class AuthFailedRunnable implements Runnable {
	final NookLicenseScreen owner;
	AuthFailedRunnable(NookLicenseScreen owner)
	{
		this.owner = owner;
	}
	
	public void run() {
		NookLicenseScreen.instance.setLicensing(NookLicenseScreen.drmLicensing);
	}
}
