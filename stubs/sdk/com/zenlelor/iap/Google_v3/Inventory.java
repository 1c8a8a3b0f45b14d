// Stand-in for the Google Play In-app Billing v3 helper's Inventory: product details and owned purchases.
package com.zenlelor.iap.Google_v3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    final List<Purchase> mPurchases = new ArrayList<Purchase>();

    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
    public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(mPurchases); }
}
