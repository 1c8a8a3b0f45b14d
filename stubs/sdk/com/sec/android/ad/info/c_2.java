// Stand-in for the Samsung AdHub banner sizes (ProGuard name com.sec.android.ad.info.c_2).
package com.sec.android.ad.info;

public enum c_2 {BANNER_320x50, BANNER_640x100, TABLET_728x90, TABLET_300x250}
