// Stand-in for the Samsung AdHub SDK's ad sizes.
package com.sec.android.ad.info;

public enum AdSizeType {
	BANNER_320x50(320, 50), BANNER_640x100(640, 100), TABLET_728x90(728, 90), TABLET_300x250(300, 250);

	private final int width, height;

	AdSizeType(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() { return width; }

	public int getHeight() { return height; }

	public String getSizeString() { return width + "x" + height; }
}
