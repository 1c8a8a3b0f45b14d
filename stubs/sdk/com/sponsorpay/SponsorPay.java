// Stand-in for the SponsorPay (Fyber) SDK entry point: keeps the credentials it is started with.
package com.sponsorpay;

import android.app.Activity;

public class SponsorPay {
	/**
	 * A fixed string here; the SDK gives its own release version.
	 */
	public static final String RELEASE_VERSION_STRING = "stand-in";
	private static SPCredentials credentials;

	public static class SPCredentials {
		final String appId, userId, securityToken;

		SPCredentials(String appId, String userId, String securityToken) {
			this.appId = appId;
			this.userId = userId;
			this.securityToken = securityToken;
		}

		public String getUserId() { return userId; }
	}

	public static String start(String appId, String userId, String securityToken, Activity activity) {
		credentials = new SPCredentials(appId, userId, securityToken);
		return appId;
	}

	/** Null until start. */
	public static SPCredentials getCurrentCredentials() { return credentials; }
}
