// Stand-in for the PlayHaven SDK session-open request: no service; counts the sessions opened.
package com.playhaven.android.req;

import android.content.Context;

public class OpenRequest {
	public static int sent;

	public void send(Context context) { sent++; }
}
