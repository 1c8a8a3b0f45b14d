// Stand-in for the legacy Google AdMob SDK (com.google.ads public API): banner sizes by their obfuscated names.
package com.google.ads;

public class AdSize {
	/** The 320x50 banner. */
	public static final AdSize b = new AdSize(320, 50);

	final int width, height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
