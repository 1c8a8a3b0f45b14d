// Stand-in for the legacy AdMob SDK's argument checks: refuses a null or empty string.
package com.google.ads.util;

public class Preconditions {
	public static void check(String value) {
		if (value == null || value.isEmpty())
			throw new IllegalArgumentException("Empty string");
	}
}
