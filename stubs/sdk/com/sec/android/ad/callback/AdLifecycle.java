// Stand-in for the Samsung AdHub SDK's ad view lifecycle.
package com.sec.android.ad.callback;

public interface AdLifecycle {
	void resume();
	void pause();
	void start();
}
