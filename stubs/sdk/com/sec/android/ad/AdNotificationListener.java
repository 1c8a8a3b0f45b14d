// Stand-in for the Samsung AdHub banner callbacks.
package com.sec.android.ad;

public interface AdNotificationListener {
	void onAdReceived(AdHubView view);
	void onAdFailed(AdHubView view, Exception e);
}
