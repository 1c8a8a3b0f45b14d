package com.pelvelio.LicensingLibrary;

import android.view.View;

/**
 * Exit button of the Mobiroo screens: the user leaves without the library.
 */
class DownloadExitClickListener implements View.OnClickListener
{
	final MobirooActivity owner;

	DownloadExitClickListener(MobirooActivity owner)
	{
		this.owner = owner;
	}

	public void onClick(View v)
	{
		owner.exitRequested = true;
		// The flag is set ahead of finish, so the owner can tell this exit from other closes.
		owner.finish();
	}
}
