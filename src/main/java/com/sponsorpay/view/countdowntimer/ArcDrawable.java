/*
 * Draws a white stroked arc of width 2 (1.5 rounded) that starts at the top of its bounds and
 * sweeps counterclockwise by a settable angle.
 */
package com.sponsorpay.view.countdowntimer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class ArcDrawable extends Drawable {

	private Paint paint;

	private float sweepAngle;

	public ArcDrawable() {

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(Math.round(1.5f));

		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public final void draw(Canvas canvas) {

		// -90 degrees is twelve o'clock, and the negated sweep runs counterclockwise, so 360 draws
		// a full ring and 90 a quarter from the top to the left.
		canvas.drawArc(new RectF(getBounds()), -90, -sweepAngle, false,
				paint);
	}

	public final void setSweepAngle(float sweepAngle) {
		// Updates and redraws only while the currently stored angle is non-negative.
		if (this.sweepAngle >= 0) {
			this.sweepAngle = sweepAngle;

			invalidateSelf();
		}
	}

	@Override
	public final void setAlpha(int i) {
	}

	@Override
	public final void setColorFilter(ColorFilter cf) {
	}

	@Override
	public final int getOpacity() {
		return 0;
	}

}
