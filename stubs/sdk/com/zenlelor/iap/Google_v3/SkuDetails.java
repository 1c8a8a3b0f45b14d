// Stand-in for the Google Play In-app Billing v3 helper's SkuDetails: one product's details JSON.
package com.zenlelor.iap.Google_v3;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String mJson;
    final String mSku;
    private final String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    public String getJsonDetails() { return mJson; }
    public String getPrice() { return mPrice; }
}
