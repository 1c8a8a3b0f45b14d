package com.pelvelio.LicensingLibrary;

import android.content.Intent;

/**
 * Licensed: starts the game activity and closes the licensing screen.
 */
class LaunchAndFinishTask implements Runnable
{
	final DRMLicensing.StatusTimerTask task;

	LaunchAndFinishTask(DRMLicensing.StatusTimerTask task)
	{
		this.task = task;
	}

	public void run()
	{
		DRMLicensing licensing = DRMLicensing.licenseCallback.licensing;
		// The timeout timer is cancelled before the game starts, so it no longer runs afterwards.
		licensing.timeoutTimer.cancel();
		licensing.startActivity(new Intent(licensing, DRMLicensing.mainClass));
		licensing.finish();
	}
}
