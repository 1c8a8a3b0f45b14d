/*
 * Shows the action button, sets the status message to the vcast_not_installed string, then
 * refreshes the status view so the new message appears.
 */
package com.pelvelio.LicensingLibrary;

import android.widget.Button;

import com.zenlelor.drm.R;

class VCastMissingRunnable implements Runnable
{
	final VCastDRMActivity owner;
	
	VCastMissingRunnable(VCastDRMActivity owner)
	{
		this.owner = owner;
	}
	
	public void run() 
	{
		owner.actionButton.setVisibility(Button.VISIBLE);
		owner.statusMessage = owner.activity.getResources().getString(R.string.vcast_not_installed);
		owner.updateStatusView();
	}	

}
