/*
 * Builds a horizontal, centered row of two children, c of type ce and the bold TextView d, then
 * lets callers pass an o to c and set d's text. a() creates both views and keeps them in fields,
 * so the setters need a() to have run first.
 */
package com.chartboost.sdk.e;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chartboost.sdk.b.o;

public final class y extends ac {

    private LinearLayout b;
    private ce c;
    private TextView d;

    public y(Context context, r cellconfig) {
        super(context, cellconfig);
    }

    @Override
    protected View a() {
        Context context = getContext();
        // Padding is 8 scaled by screen density and rounded, e.g. density 2.0 gives 16 px, and d's
        // left padding is half that, 8.
        int padding = Math.round(8F * getContext().getResources().getDisplayMetrics().density);
        b = new LinearLayout(context);
        b.setOrientation(0);
        b.setGravity(17);
        int iconSize = com.chartboost.sdk.b.b_2.a(36, context);
        c = new ce(context);
        c.setPadding(padding, padding, padding, padding);
        android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(iconSize, iconSize);
        c.setScaleType(ImageView.ScaleType.FIT_CENTER);
        d = new TextView(context);
        d.setPadding(padding / 2, padding, padding, padding);
        d.setTextColor(0xff171515);
        d.setTextSize(2, 16F);
        d.setTypeface(null, Typeface.BOLD);
        d.setGravity(17);
        b.addView(c, layoutparams);
        // Per the Android constants, -2 is wrap_content width and -1 match_parent height, while
        // orientation 0 above is horizontal and gravity 17 centers.
        b.addView(d, new android.widget.LinearLayout.LayoutParams(-2, -1));
        return b;
    }

    @Override
    protected int b() {
        return 48;
    }

    public void a(o imageasset) {
        c.a(imageasset);
        c.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void a(String s) {
        d.setText(s);
    }
}
