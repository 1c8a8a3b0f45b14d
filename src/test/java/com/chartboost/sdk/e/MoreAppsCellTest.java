/*
 * Builds one list cell inside a plain activity and checks the row it holds: the row's height, its
 * icon bitmap and its text.
 */
package com.chartboost.sdk.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chartboost.sdk.b.o;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsCellTest {
	@Test
	public void cellShowsTheAppIconAndName() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		y cell = new y(activity, new r());
		Bitmap icon = Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888);
		cell.a("Other Game");
		cell.a(new o(icon));
		LinearLayout row = (LinearLayout) cell.getChildAt(0);
		float density = activity.getResources().getDisplayMetrics().density;
		// The height is 48 density-independent pixels converted to pixels and rounded; at density
		// 1.5 that is 72.
		assertEquals(Math.round(48 * density), row.getLayoutParams().height);
		// assertSame rather than assertEquals: the drawable must wrap the very bitmap that was
		// given, not a copy.
		assertSame(icon, ((BitmapDrawable) ((ce) row.getChildAt(0)).getDrawable()).getBitmap());
		assertEquals("Other Game", ((TextView) row.getChildAt(1)).getText().toString());
	}
}
