/*
 * Runs the license check in the background. It calls DRMLicensing.AIA, asks the owner's license
 * checker for a code and stores it in owner.pendingCode. Unless the owner was cancelled, it then
 * posts the owner's action runnable so the result is handled on the handler's thread.
 */
package com.pelvelio.LicensingLibrary;

class LicenseCheckThread extends Thread
{
	final VCastDRMActivity owner;
	
	LicenseCheckThread(VCastDRMActivity owner)
	{
		super();
		this.owner = owner;
	}
	
	public void run() 
	{
		DRMLicensing.AIA();
		try
		{
			// A redirect request forces error code 50, into both the static field and the checker
			// call.
			if (VCastDRMActivity.redirectRequested)
			{
				VCastDRMActivity.errorCode = 50;
				owner.pendingCode = owner.licenseChecker.checkLicense("PACCEANDROIDDRM", VCastDRMActivity.errorCode);
			}
			else
			{
				try
				{
					owner.pendingCode = owner.licenseChecker.checkLicense("PACCEANDROIDDRM");
					VCastDRMActivity.logDebug2("***** RETURN VALUE FROM CHECK LICENSE ****** = " + owner.pendingCode);
				}
				catch (Exception ex)
				{
					// After this failure pendingCode keeps its previous value, and the action
					// runnable is still posted below.
					VCastDRMActivity.logDebug2("*****************HANDLER EXCEPTION******************" + ex.toString());
					
				}
			}
				
			if (!owner.cancelled)
				owner.handler.post(owner.actionRunnable);
		}
		catch (Throwable t)
		{
			 t.printStackTrace();
		}
	}	
}
