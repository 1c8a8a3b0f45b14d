// Stand-in for the Samsung IAP 2 helper's PurchaseVO: the payment result JSON (mItemId, mPurchaseId).
package com.zenlelor.iap.samsung.vo;

import org.json.JSONObject;

public class PurchaseVO {
    private final String mItemId, mPurchaseId;

    public PurchaseVO(String jsonString) {
        JSONObject o;
        try {
            o = new JSONObject(jsonString);
        } catch (Exception e) {
            o = new JSONObject();
        }
        mItemId = o.optString("mItemId");
        mPurchaseId = o.optString("mPurchaseId");
    }

    public String getItemId() { return mItemId; }
    public String getPurchaseId() { return mPurchaseId; }
}
