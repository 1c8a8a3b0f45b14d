// Stand-in for the Chartboost SDK's image asset (ProGuard name com.chartboost.sdk.b.o): a loaded bitmap.
package com.chartboost.sdk.b;

import android.graphics.Bitmap;

public class o {
	public final Bitmap bitmap;

	public o(Bitmap bitmap) { this.bitmap = bitmap; }
}
