// Stand-in for the Tapjoy SDK (com.tapjoy): display ad answer.
package com.tapjoy;

import android.view.View;

public interface TapjoyDisplayAdNotifier {
	void getDisplayAdResponse(View view);
	void getDisplayAdResponseFailed(String error);
}
