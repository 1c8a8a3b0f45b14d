/*
 * Dismisses any open progress dialog, then turns the download result in arg1 into the next step: 0
 * and 1 show the init error with the matching message, and any other value loads the library.
 */
package com.pelvelio.LicensingLibrary;

import android.os.Handler;
import android.os.Message;

/**
 * Result of the library download: 0 connection error, 1 save error, 2 library ready.
 */
class ProgressHandler extends Handler
{
	final MobirooActivity owner;

	ProgressHandler(MobirooActivity owner)
	{
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (owner.progressDialog != null)
			owner.progressDialog.dismiss();
		switch (msg.arg1)
		{
			case 0:
				owner.showInitError(owner.connectionErrorMsg, owner.errorDetail);
				break;
			case 1:
				owner.showInitError(owner.saveErrorMsg, owner.errorDetail);
				break;
			default:
				owner.loadLibrary();
				break;
		}
	}
}
