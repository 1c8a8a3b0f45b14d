package com.zenlelor.nusdk.livetuning;

/** Receives the state and progress of a live-tuning update (LiveTuningUpdateManager.setListener). */
public interface LiveTuningUpdateListener {
	void onStart();
	void onProgressChange(long progress);
	void onStateChange(BusyStateActivity.eNLTStates state);
	/**
	 * The flag is passed so the listener can react differently to this case.
	 */
	void onFailed(boolean firstRunNotDone);
	void onSuccess();
	void onUpdateFound();
	void requestDownloadLocation();
	void notifyNoMemory(long needed);
	void launchRemoveUSBDialog();
	void onSDCardRemoved();
}
