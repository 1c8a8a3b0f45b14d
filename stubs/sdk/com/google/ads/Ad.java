// Stand-in for the legacy Google AdMob SDK (com.google.ads public API): an ad that loads.
package com.google.ads;

public interface Ad {
	boolean isReady();
}
