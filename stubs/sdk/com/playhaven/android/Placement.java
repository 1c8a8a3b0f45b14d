// Stand-in for the PlayHaven SDK placement: preloading reports loaded when a test's own call serves content for the tag,
// else failed with no content.
package com.playhaven.android;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class Placement {
	/** Placement tags with content; filled only by a test. */
	public static final Set<String> served = new HashSet<>();
	private final String tag;
	private PlacementListener listener;

	public Placement(String tag) { this.tag = tag; }

	public String getPlacementTag() { return tag; }

	public void setListener(PlacementListener listener) { this.listener = listener; }

	/**
	 * Calls the listener before returning; the SDK fetches content from its server first.
	 */
	public void preload(Context context) {
		if (listener == null) return;
		if (PlayHaven.token != null && served.contains(tag)) listener.contentLoaded(this);
		else listener.contentFailed(this, new PlayHavenException("No content for " + tag));
	}
}
