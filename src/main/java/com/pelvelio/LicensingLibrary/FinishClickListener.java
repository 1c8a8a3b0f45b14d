/*
 * Click handler that finishes the activity held by its VCastDRMActivity owner.
 */
package com.pelvelio.LicensingLibrary;

import android.view.View;

class FinishClickListener implements View.OnClickListener
{
	final VCastDRMActivity owner;
	
	FinishClickListener(VCastDRMActivity owner)
	{
		this.owner = owner;
	}
	
	public void onClick(View v) 
	{
		owner.activity.finish();
	}

}
