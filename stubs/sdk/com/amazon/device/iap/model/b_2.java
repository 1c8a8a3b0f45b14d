// Stand-in for the Amazon IAP v2 ProductDataResponse (ProGuard name b_2).
package com.amazon.device.iap.model;

import java.util.Map;

/**
 * Carries no unavailable-SKU set, unlike the SDK's ProductDataResponse.
 */
public class b_2 {
    private final RequestId mRequestId;
    private final Status mStatus;
    private final Map<String, Product> mProducts;

    public b_2(RequestId requestId, Status status, Map<String, Product> products) {
        mRequestId = requestId;
        mStatus = status;
        mProducts = products;
    }

    public RequestId a() { return mRequestId; }
    public Status b() { return mStatus; }
    public Map<String, Product> c() { return mProducts; }
}
