/*
 * A no-argument callback whose invoke returns nothing.
 */
package com.zenlelor.nusdk.core;

public interface NuCallBack {
	void invoke();
}
