/*
 * Base screen that forwards license outcomes to the DRMLicensing object given to setLicensing.
 * Each method that forwards uses that field, so setLicensing must be called before them.
 */
package com.pelvelio.LicensingLibrary;

import android.util.Log;

public class BaseLicenseScreen {
	
	DRMLicensing licensing = null;
	
	public BaseLicenseScreen()
	{
		
	}
	
	public void setLicensing(DRMLicensing ll)
	{
		this.licensing = ll;
	}
	
	// 0 and 1 mean licensed, -1 means not licensed
	public void handleResult(int result)
	{
		// Codes other than 0, 1 and -1 trigger neither callback; for example, 2 does nothing.
		if (result != 0 && result != 1)
		{
			if (result == -1)
				this.licensing.onNotLicensed();
		}
		else
			this.licensing.onLicensed();

	}
	public void onMessage(String msg)
	{
		
	}
	
	public void abort()
	{
		this.licensing.onNotLicensed();
	}
	
	public void onExit()
	{
		
	}
	
	public void onPause()
	{
	}
	
	public void showError(String msg)
	{
		this.licensing.onConnectionError(msg);	
	}
	
	public void showMainScreen()
	{
		this.licensing.validateLicense();
	}
	
	public static void logDebug(String str)
	{
		Log.d("DEBUG",str);
	};

}
