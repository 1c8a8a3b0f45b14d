/*
 * Checks that CountdownView shows the remaining time as text and as an arc, capturing the sweep
 * angle its ArcDrawable passes to an overriding Canvas in the field sweep.
 */
package com.sponsorpay.view.countdowntimer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountdownViewTest {
	float sweep;

	@Test
	public void countdownShowsTheTimeLeftAndItsArc() {
		CountdownView view = new CountdownView(Robolectric.buildActivity(Activity.class).setup().get(), 75000L);
		TextView time = (TextView) view.getChildAt(1);
		// A total of 75000 ms shows as 1:15 before any progress is set.
		assertEquals("1:15", time.getText().toString());
		view.setElapsedMillis(45000);
		view.setElapsedMillis(90000);
		assertEquals("30", time.getText().toString());

		ArcDrawable arc = (ArcDrawable) ((LayerDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getDrawable(0);
		arc.draw(new Canvas() {
			@Override
			public void drawArc(RectF oval, float start, float sweepAngle, boolean useCenter, Paint paint) {
				sweep = sweepAngle;
			}
		});
		// After the two calls, 30 of 75 seconds remain, and 30/75 × 360 = 144, which the arc draws
		// as a sweep of -144 degrees.
		assertEquals(-144f, sweep, 0.01);
	}
}
