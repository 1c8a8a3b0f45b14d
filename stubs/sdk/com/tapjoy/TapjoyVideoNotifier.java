// Stand-in for the Tapjoy SDK (com.tapjoy): video offer events.
package com.tapjoy;

public interface TapjoyVideoNotifier {
	void videoReady();
	void videoError(int code);
	void videoComplete();
}
