package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Stand-in for the support library's LocalBroadcastManager under its ProGuard name (h), members
 * called: registers with the app's context, not exported.
 */
public class h {
    private final Context context;

    private h(Context context) {
        this.context = context.getApplicationContext();
    }

    /** getInstance */
    public static h a(Context context) {
        return new h(context);
    }

    /** registerReceiver */
    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** unregisterReceiver */
    public void a(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
