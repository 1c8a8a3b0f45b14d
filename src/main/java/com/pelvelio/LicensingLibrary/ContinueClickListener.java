package com.pelvelio.LicensingLibrary;

import android.content.Intent;
import android.view.View;

/**
 * Continue on the Mobiroo splash: goes on to the licence check.
 */
class ContinueClickListener implements View.OnClickListener
{
	final MobirooActivity owner;

	ContinueClickListener(MobirooActivity owner)
	{
		this.owner = owner;
	}

	public void onClick(View v)
	{
		// The licence screen is started first. Finish then takes this splash off the back stack.
		owner.startActivity(new Intent(owner, MobirooActivity.drmLicensingClass));
		owner.finish();
	}
}
