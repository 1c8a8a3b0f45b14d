// Stand-in for the Chartboost SDK's unit helper (ProGuard name com.chartboost.sdk.b.b_2): dp to pixels.
package com.chartboost.sdk.b;

import android.content.Context;

public class b_2 {
	public static int a(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
