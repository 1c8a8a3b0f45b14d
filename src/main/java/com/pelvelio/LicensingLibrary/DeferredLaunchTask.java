package com.pelvelio.LicensingLibrary;

/**
 * The launch waits while ticks remain: each run takes one tick off and checks again.
 */
class DeferredLaunchTask implements Runnable
{
	final DRMLicensing.StatusTimerTask task;

	DeferredLaunchTask(DRMLicensing.StatusTimerTask task)
	{
		this.task = task;
	}

	public void run()
	{
		// A positive count steps down by one, and zero or below steps up. For example, 3 gives 2
		// and 0 gives 1.
		task.elapsedTicks += (task.elapsedTicks > 0) ? -1 : 1;
		task.run();
	}
}
