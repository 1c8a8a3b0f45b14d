// Stand-in for the Chartboost SDK's more-apps cell base (ProGuard name com.chartboost.sdk.e.ac): a row holding the
// content view a() builds, b() dp high.
package com.chartboost.sdk.e;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public abstract class ac extends FrameLayout {
	protected final r config;

	public ac(Context context, r config) {
		super(context);
		this.config = config;
		addView(a(), new LayoutParams(LayoutParams.MATCH_PARENT, com.chartboost.sdk.b.b_2.a(b(), context)));
	}

	protected abstract View a();

	protected abstract int b();
}
