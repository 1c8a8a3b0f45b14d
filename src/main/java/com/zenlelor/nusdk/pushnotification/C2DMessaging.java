/*
 * Keeps the push registration id and the retry backoff in the private c2dm preferences, read and
 * written through a Context; each setter commits synchronously.
 */
package com.zenlelor.nusdk.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the push registration id and the retry backoff in the app's preferences. */
class C2DMessaging {
	private static final String PREFS = "c2dm";
	private static final String REG_ID = "dm_registration";
	private static final String BACKOFF = "backoff";
	private static final long DEFAULT_BACKOFF = 30000;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	static String getRegistrationId(Context context) {
		// Returns "" until an id is stored, and again after clearRegistrationId.
		return prefs(context).getString(REG_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		prefs(context).edit().putString(REG_ID, registrationId).commit();
	}

	static void clearRegistrationId(Context context) {
		setRegistrationId(context, "");
	}

	static long getBackoff(Context context) {
		// Returns 30000 until setBackoff stores a value.
		return prefs(context).getLong(BACKOFF, DEFAULT_BACKOFF);
	}

	static void setBackoff(Context context, long backoff) {
		prefs(context).edit().putLong(BACKOFF, backoff).commit();
	}
}
