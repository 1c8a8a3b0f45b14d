// Stand-in for the SponsorPay (Fyber) layout that shows a drawable in an image view behind its other children.
package com.sponsorpay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SPDrawableLayout extends RelativeLayout {
	private final ImageView imageView;

	public SPDrawableLayout(Context context) {
		super(context);
		imageView = new ImageView(context);
		addView(imageView);
	}

	public int getPixelsFromDip(int dip) {
		return Math.round(dip * getResources().getDisplayMetrics().density);
	}

	public void setDrawableToImageView(Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}
}
