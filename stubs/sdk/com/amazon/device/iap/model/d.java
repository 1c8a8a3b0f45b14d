// Stand-in for the Amazon IAP v2 PurchaseResponse (ProGuard name d).
package com.amazon.device.iap.model;

public class d {
    public enum Status { SUCCESSFUL, ALREADY_PURCHASED, INVALID_SKU, FAILED }

    private final RequestId mRequestId;
    private final UserData mUser;
    private final f mReceipt;
    private final Status mStatus;

    public d(RequestId requestId, String userId, f receipt, Status status) {
        mRequestId = requestId;
        // UserData holds only the user id here; the SDK's also has a marketplace.
        mUser = userId == null ? null : new UserData(userId);
        mReceipt = receipt;
        mStatus = status;
    }

    public RequestId a() { return mRequestId; }
    public UserData b() { return mUser; }
    public f c() { return mReceipt; }
    public Status d() { return mStatus; }
}
