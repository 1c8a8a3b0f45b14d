/*
 * Reruns setup of the NookLicenseScreen on the UI handler after checkLicense has marked a retry as
 * needed.
 */
package com.pelvelio.LicensingLibrary;

class LicenseStartRunnable implements Runnable {
	final NookLicenseScreen owner;
	LicenseStartRunnable(NookLicenseScreen owner)
	{
		this.owner = owner;
	}
	
	public void run() {
		NookLicenseScreen.instance.setLicensing(NookLicenseScreen.drmLicensing);
	}
}
