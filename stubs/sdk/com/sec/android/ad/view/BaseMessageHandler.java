// Stand-in for the Samsung AdHub SDK's UI message handler base: a Handler on the main looper.
package com.sec.android.ad.view;

import android.os.Handler;
import android.os.Looper;

public class BaseMessageHandler extends Handler {
	public BaseMessageHandler() { super(Looper.getMainLooper()); }
}
