// Stand-in for the Amazon IAP v2 PurchaseUpdatesResponse (ProGuard name e).
package com.amazon.device.iap.model;

import java.util.List;

/**
 * Has no hasMore flag, unlike the SDK's PurchaseUpdatesResponse.
 */
public class e {
    private final RequestId mRequestId;
    private final UserData mUser;
    private final Status mStatus;
    private final List<f> mReceipts;

    public e(RequestId requestId, String userId, Status status, List<f> receipts) {
        mRequestId = requestId;
        mUser = new UserData(userId);
        mStatus = status;
        mReceipts = receipts;
    }

    public RequestId a() { return mRequestId; }
    public UserData b() { return mUser; }
    public Status c() { return mStatus; }
    public List<f> d() { return mReceipts; }
}
