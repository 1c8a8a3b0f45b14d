// Stand-in for the Google Play Billing v2 sample's BillingService (ProGuard names). The Market billing
// service is gone: the store's owned items and the answer to a purchase are set only by a test; by
// default nothing is owned and every purchase comes back cancelled.
package com.android.vending.billing;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class BillingService {
    /** The store's side: owned product id to its order id, and the answer to the next purchases. */
    public static final Map<String, String> sOwned = new HashMap<String, String>();
    public static a_2.b_2 sPurchaseAnswer = a_2.b_2.RESULT_USER_CANCELED;

    public class e {
        public final String c;

        e(String productId) {
            c = productId;
        }
    }

    public class f {
    }

    private Context mContext;

    public void a(Context context) {
        mContext = context;
    }

    /** checkBillingSupported */
    public boolean a() {
        com.android.vending.billing.e o = g.sObserver;
        // Answers at once and always as supported; the sample's service asks the Market and
        // answers later.
        if (o != null) o.onBillingSupported(true);
        return true;
    }

    /** requestPurchase */
    public boolean a(String productId, String developerPayload) {
        com.android.vending.billing.e o = g.sObserver;
        if (o == null || mContext == null) return false;
        o.onRequestPurchaseResponse(new e(productId), sPurchaseAnswer);
        if (sPurchaseAnswer == a_2.b_2.RESULT_OK) {
            sOwned.put(productId, "GPA." + System.currentTimeMillis());
            deliver(o, productId, developerPayload);
        }
        return true;
    }

    /** restoreTransactions */
    public boolean b() {
        com.android.vending.billing.e o = g.sObserver;
        if (o == null || mContext == null) return false;
        for (String productId : sOwned.keySet()) deliver(o, productId, null);
        o.onRestoreTransactionsResponse(new f(), a_2.b_2.RESULT_OK);
        return true;
    }

    /** unbind */
    public void c() {
        mContext = null;
    }

    private void deliver(com.android.vending.billing.e o, String productId, String developerPayload) {
        long time = System.currentTimeMillis();
        d db = new d(mContext);
        db.a(sOwned.get(productId), productId, a_2.a_3.PURCHASED, time, developerPayload);
        db.a();
        o.onPurchaseStateChange(a_2.a_3.PURCHASED, productId, 1, time, developerPayload);
    }
}
