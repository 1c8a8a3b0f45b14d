package com.zenlelor.nusdk.core;

/** An event NuSDK reports to its listener; NuError is the Error kind. */
public class NuEvent {
	public enum eEventType { Error, Notification }

	/**
	 * Fixed per event class at construction.
	 */
	protected eEventType type;

	protected NuEvent(eEventType type) {
		this.type = type;
	}

}
