// Stand-in for the Chartboost SDK's image view (ProGuard name com.chartboost.sdk.e.ce): shows an image asset.
package com.chartboost.sdk.e;

import android.content.Context;
import android.widget.ImageView;

import com.chartboost.sdk.b.o;

public class ce extends ImageView {
	public ce(Context context) { super(context); }

	public void a(o asset) { setImageBitmap(asset.bitmap); }
}
