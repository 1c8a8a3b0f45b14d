// Stand-in for the Google Play Billing v2 sample's PurchaseObserver (ProGuard name e).
package com.android.vending.billing;

import android.app.Activity;
import android.os.Handler;

public abstract class e {
    /**
     * Keeps neither argument, unlike the sample's PurchaseObserver, which stores both.
     */
    public e(Activity activity, Handler handler) {
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(a_2.a_3 purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.e request, a_2.b_2 responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.f request, a_2.b_2 responseCode);
}
