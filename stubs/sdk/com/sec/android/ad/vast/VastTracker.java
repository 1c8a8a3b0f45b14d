// Stand-in for the Samsung AdHub SDK's tracking-URL pinger: no service; records each URL it is asked to track.
package com.sec.android.ad.vast;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VastTracker {
	public static final List<String> tracked = new ArrayList<>();
	final String event;

	public VastTracker(Context context, String event) { this.event = event; }

	public void track(String url, String params) { tracked.add(url + params); }
}
