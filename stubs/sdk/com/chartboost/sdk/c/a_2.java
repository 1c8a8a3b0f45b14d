// Stand-in for the Chartboost SDK's error holder (ProGuard name com.chartboost.sdk.c.a_2): only the nested types the code names.
package com.chartboost.sdk.c;

public class a_2 {
	public enum b_2 {INTERNAL, INTERNET_UNAVAILABLE, TOO_MANY_CONNECTIONS, WRONG_ORIENTATION, FIRST_SESSION_INTERSTITIALS_DISABLED,
		NETWORK_FAILURE, NO_AD_FOUND, SESSION_NOT_STARTED, IMPRESSION_ALREADY_VISIBLE, USER_CANCELLATION, INVALID_LOCATION}

	public enum a_3 {URI_INVALID, URI_UNRECOGNIZED}
}
