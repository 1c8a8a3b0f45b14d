/*
 * Shows a countdown as a centered text label and a shrinking arc, with a half-transparent black
 * circle layered over the arc. The constructor fixes the total duration and a
 * degrees-per-millisecond ratio. Callers then pass elapsed time to setElapsedMillis, which
 * recomputes the remaining-time text and the arc angle.
 */
package com.sponsorpay.view.countdowntimer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sponsorpay.view.SPDrawableLayout;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class CountdownView extends SPDrawableLayout {

	private Long duration;
	private float degreesPerMilli;

	private TextView timeView;
	private ArcDrawable arcDrawable;

	public CountdownView(Context context, Long initialMilliseconds) {
		super(context);

		duration = initialMilliseconds;

		// Maps the full duration onto 360 degrees, e.g. 30000 ms gives 0.012 degrees per
		// millisecond.
		degreesPerMilli = 360f / (float) duration;

		timeView = new TextView(context);

		RelativeLayout.LayoutParams svParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// -1 is RelativeLayout's value for an enabled rule.
		svParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		timeView.setLayoutParams(svParams);

		timeView.setGravity(Gravity.CENTER);
		timeView.setText(formatTime(duration));

		timeView.setTextColor(Color.WHITE);

		timeView.setContentDescription("countdownTextView");

		int dimension = getPixelsFromDip(30);

		GradientDrawable backgroundDrawable = new GradientDrawable();
		backgroundDrawable.setColor(Color.BLACK);
		backgroundDrawable.setShape(GradientDrawable.OVAL);
		backgroundDrawable.setAlpha(128);
		backgroundDrawable.setSize(dimension, dimension);
		backgroundDrawable.setUseLevel(false);

		arcDrawable = new ArcDrawable();
		arcDrawable.setSweepAngle(360f);

		// The arc is the bottom layer and the circle is drawn on top of it.
		setDrawableToImageView(new LayerDrawable(new Drawable[] {
				arcDrawable, backgroundDrawable }));

		addView(timeView);

		setContentDescription("countdownView");
	}

	public final void setElapsedMillis(long milliseconds) {
		long remaining = duration - milliseconds;

		// Once elapsed time exceeds the duration nothing is updated, so the label and ring keep
		// their last values; e.g. with 30000 ms and 10000 elapsed, 20000 remain, giving 240
		// degrees.
		if (remaining >= 0) {
			timeView.setText(formatTime(remaining));

			float sweepAngle = remaining * degreesPerMilli;

			arcDrawable.setSweepAngle(sweepAngle);
		}
	}

	private static String formatTime(long milliseconds) {

		long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds);

		// Below a minute only whole seconds are shown, e.g. 45000 ms gives 45; from 60 seconds up
		// it is m:ss with minutes taken modulo 60, e.g. 75000 ms gives 1:15.
		if (seconds > 59L) {
			return String.format(Locale.ENGLISH, "%d:%02d",

					TimeUnit.MILLISECONDS.toMinutes(milliseconds)
							% TimeUnit.HOURS.toMinutes(1L),

					seconds % TimeUnit.MINUTES.toSeconds(1L));
		}

		return Long.valueOf(seconds).toString();
	}

}
