package com.zenlelor.nusdk.livetuning;

/** Told when the busy screen closes or is cancelled. */
public interface BusyStateListener {
	/**
	 * Exactly one of these ends a busy screen's reporting.
	 */
	void onClose();
	void onCancel();
}
