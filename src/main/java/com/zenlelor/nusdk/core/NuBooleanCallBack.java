/*
 * A no-argument callback whose invoke returns a boolean.
 */
package com.zenlelor.nusdk.core;

public interface NuBooleanCallBack {
	boolean invoke();
}
