package com.zenlelor.nusdk.core;

/** Hears NuSDK events and errors (NuCore.registerListener). */
public interface NuListener {
	void onNotify(NuEvent event);
	/**
	 * Receives NuError, which is itself an NuEvent of type Error.
	 */
	void onError(NuError error);
}
