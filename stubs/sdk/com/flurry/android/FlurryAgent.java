// Stand-in for the Flurry analytics agent (the service is closed): keeps the session key and user id it is given and
// records each event, with its parameters, in `events`.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FlurryAgent {
	public static final List<String> events = new ArrayList<>();
	/** The API key of the running session; null when none runs. */
	public static String session;
	static String userId;

	public static void init(Context context, String apiKey) { session = apiKey; }

	public static void setUserId(String id) { userId = id; }

	public static void logEvent(String event) { logEvent(event, null, false); }

	public static void logEvent(String event, boolean timed) { logEvent(event, null, timed); }

	public static void logEvent(String event, Map<String, String> parameters, boolean timed) {
		events.add(event + (parameters == null ? "" : " " + new TreeMap<>(parameters)) + (timed ? " timed" : ""));
	}

	public static void endTimedEvent(String event) { events.add(event + " ended"); }

	public static void onEndSession(Context context) { session = null; }
}
