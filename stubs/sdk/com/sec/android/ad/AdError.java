// Stand-in for the Samsung AdHub SDK's ad error: a code (may be null) and a message.
package com.sec.android.ad;

public class AdError {
	public final Object code;
	public final String message;

	public AdError(Object code, String message) {
		this.code = code;
		this.message = message;
	}
}
