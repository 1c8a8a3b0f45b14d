// Stand-in for the PlayHaven SDK full-screen activity: shows nothing; the back key closes it and returns the placement
// tag and dismiss type as its result.
package com.playhaven.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.playhaven.android.Placement;

public class FullScreen extends Activity {
	public static Intent createIntent(Context context, Placement placement, int flags) {
		return new Intent(context, FullScreen.class).putExtra("placementTag", placement.getPlacementTag());
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, new Intent().putExtra("placementTag", getIntent().getStringExtra("placementTag"))
				.putExtra("dismissType", PlayHavenView.DismissType.BackButton));
		finish();
	}
}
