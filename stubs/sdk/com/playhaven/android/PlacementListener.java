// Stand-in for the PlayHaven SDK placement callbacks.
package com.playhaven.android;

import android.os.Bundle;

import com.playhaven.android.view.PlayHavenView;

public interface PlacementListener {
	void contentLoaded(Placement placement);
	void contentFailed(Placement placement, PlayHavenException e);
	void contentDismissed(Placement placement, PlayHavenView.DismissType type, Bundle data);
}
