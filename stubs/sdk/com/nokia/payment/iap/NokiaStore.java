// Stand-in for the Nokia X store (Nokia In-App Payment enabler, an In-app Billing v3 style service
// in the package com.nokia.payment.iapenabler). The store's product details and owned products are
// empty unless a test fills them. A purchase goes out as an activity request to the enabler's buy
// screen; its answer comes back through the activity result.
package com.nokia.payment.iap;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NokiaStore {
    public static final String ENABLER_PACKAGE = "com.nokia.payment.iapenabler";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    /** The store's side: product details JSON by product id, and the owned product ids. */
    public static final Map<String, String> sProducts = new HashMap<String, String>();
    public static final Set<String> sOwned = new HashSet<String>();

    /** Details JSON of the products the store knows, by id. */
    public Map<String, String> getProductDetails(String[] productIds) {
        Map<String, String> found = new HashMap<String, String>();
        for (String id : productIds)
            if (sProducts.containsKey(id)) found.put(id, sProducts.get(id));
        return found;
    }

    public List<String> getPurchases() {
        return new ArrayList<String>(sOwned);
    }

    public Intent getBuyIntent(String productId, String developerPayload) {
        return new Intent("com.nokia.payment.iapenabler.BUY").setPackage(ENABLER_PACKAGE)
                .putExtra("productId", productId).putExtra("developerPayload", developerPayload);
    }

    /** The buy screen's paid answer for the product; the store keeps the product as owned. */
    public static Intent paidAnswer(String productId) {
        sOwned.add(productId);
        return new Intent().putExtra(RESPONSE_CODE, 0).putExtra(INAPP_PURCHASE_DATA, "{\"productId\":\"" + productId + "\"}");
    }

    public boolean consume(String productId) {
        return sOwned.remove(productId);
    }
}
