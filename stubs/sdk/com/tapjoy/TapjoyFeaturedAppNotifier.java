// Stand-in for the Tapjoy SDK (com.tapjoy): featured app answer.
package com.tapjoy;

public interface TapjoyFeaturedAppNotifier {
	void getFeaturedAppResponse(TapjoyFeaturedAppObject app);
	void getFeaturedAppResponseFailed(String error);
}
