// Stand-in for the Amazon In-App Purchasing v2 PurchasingService (ProGuard name b_2). The Amazon
// Appstore is not on the device, so this runs as the SDK's sandbox (a = true). The store's user,
// catalogue, owned receipts and the receipt a purchase gets are set only by a test: with no user
// every request fails, and with no receipt set every purchase fails. Answers come later on the main thread, as from the SDK.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.Status;
import com.amazon.device.iap.model.d;
import com.amazon.device.iap.model.e;
import com.amazon.device.iap.model.f;
import com.amazon.device.iap.model.i;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class b_2 {
    /** IS_SANDBOX_MODE */
    public static boolean a = true;

    /** The store's side: signed-in user id, catalogue by sku, owned receipts, and receipts purchases get by sku. */
    public static String sUserId;
    public static final Map<String, Product> sProducts = new HashMap<String, Product>();
    public static final List<f> sOwned = new ArrayList<f>();
    public static final Map<String, f> sPurchaseReceipts = new HashMap<String, f>();

    private static a_2 sListener;

    /** registerListener */
    public static void a(Context context, a_2 listener) {
        sListener = listener;
    }

    /** getUserData */
    public static RequestId a() {
        RequestId r = new RequestId();
        final i response = new i(r, sUserId);
        post(() -> sListener.onUserDataResponse(response));
        return r;
    }

    /** getPurchaseUpdates */
    public static RequestId a(boolean reset) {
        RequestId r = new RequestId();
        // The reset flag is ignored: every owned receipt comes back each time, where the Amazon
        // SDK sends only changes since the last call unless reset is true.
        final e response = new e(r, sUserId, sUserId == null ? Status.FAILED : Status.SUCCESSFUL, new ArrayList<f>(sOwned));
        post(() -> sListener.onPurchaseUpdatesResponse(response));
        return r;
    }

    /** getProductData */
    public static RequestId a(Set<String> skus) {
        RequestId r = new RequestId();
        Map<String, Product> found = new HashMap<String, Product>();
        for (String sku : skus)
            if (sProducts.containsKey(sku)) found.put(sku, sProducts.get(sku));
        final com.amazon.device.iap.model.b_2 response = new com.amazon.device.iap.model.b_2(r, Status.SUCCESSFUL, found);
        post(() -> sListener.onProductDataResponse(response));
        return r;
    }

    /** purchase */
    public static RequestId a(String sku) {
        RequestId r = new RequestId();
        f receipt = sUserId == null ? null : sPurchaseReceipts.get(sku);
        d.Status status = receipt == null ? d.Status.FAILED : d.Status.SUCCESSFUL;
        if (receipt != null) sOwned.add(receipt);
        final d response = new d(r, sUserId, receipt, status);
        post(() -> sListener.onPurchaseResponse(response));
        return r;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
