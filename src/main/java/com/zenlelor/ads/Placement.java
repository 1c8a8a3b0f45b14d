package com.zenlelor.ads;

/**
 * A configured ad placement: the network and ad type it launches, the minimum seconds since the last shown ad, and
 * the text and flag handed to rewarded-video and offer-wall launches (Fyber: notification text, show notification).
 */
public class Placement {
	final String name;
	final NMALib.ManagerType manager;
	final NMALib.ADType type;
	/**
	 * In seconds since the last displayed ad. 0 means no wait.
	 */
	final int minInterval;
	final String text;
	/**
	 * Comes from notify: absent, or any text but "true" in any case, reads false.
	 */
	final boolean flag;

	Placement(String name, NMALib.ManagerType manager, NMALib.ADType type, int minInterval, String text, boolean flag) {
		this.name = name;
		this.manager = manager;
		this.type = type;
		this.minInterval = minInterval;
		this.text = text;
		this.flag = flag;
	}

	public NMALib.ADType getType() {
		return type;
	}
}
