/*
 * Handles the owner's pending license code and then refreshes its status view, in that order, so
 * the view reflects the handled result.
 */
package com.pelvelio.LicensingLibrary;

class ShowResultRunnable implements Runnable
{
	final VCastDRMActivity owner;
	
	ShowResultRunnable(VCastDRMActivity owner)
	{
		this.owner = owner;
	}
	
	public void run() 
	{
		owner.handleLicenseError(owner.pendingCode);
		owner.updateStatusView();
	}	

}
