// Stand-in for the Samsung AdHub banner view: shows nothing. Its ad request is answered on the main looper: received
// when a test's own call put the inventory id in `served`, else failed with no fill.
package com.sec.android.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class AdHubView extends View {
	public static final Set<String> served = new HashSet<>();
	private AdNotificationListener listener;
	String inventoryId;
	com.sec.android.ad.info.c_2 size;

	public AdHubView(Context context) { super(context); }

	public void a(Context context, String inventoryId, com.sec.android.ad.info.c_2 size) {
		this.inventoryId = inventoryId;
		this.size = size;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) return;
			if (served.contains(inventoryId)) listener.onAdReceived(this);
			else listener.onAdFailed(this, new Exception("No ad for " + inventoryId));
		});
	}

	/** Stops and hides the banner. */
	public void e() { setVisibility(GONE); }

	/** Shows and resumes the banner. */
	public void f() { setVisibility(VISIBLE); }

	public void setListener(AdNotificationListener listener) { this.listener = listener; }
}
