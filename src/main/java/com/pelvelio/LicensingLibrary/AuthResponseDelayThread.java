/*
 * Waits four seconds after an authorization response, then has the current NookLicenseScreen
 * evaluate the stored result.
 */
package com.pelvelio.LicensingLibrary;

class AuthResponseDelayThread extends Thread
{
	final AuthResponseReceiver owner;
	AuthResponseDelayThread(AuthResponseReceiver owner)
	{
		this.owner = owner;
	}
	public void run() {
		try
		{
			sleep(4000);
		}
		catch (Exception ex)
		{
			
		}
		NookLicenseScreen.instance.recheckAuthorization();
	}
}
