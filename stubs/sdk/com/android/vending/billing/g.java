// Stand-in for the Google Play Billing v2 sample's ResponseHandler (ProGuard name g): holds the registered observer.
package com.android.vending.billing;

public class g {
    static e sObserver;

    public static synchronized void a(e observer) {
        sObserver = observer;
    }

    public static synchronized void b(e observer) {
        if (sObserver == observer) sObserver = null;
    }
}
