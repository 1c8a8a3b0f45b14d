// Stand-in for the Amazon IAP v2 UserDataResponse (ProGuard name i): fails when no user is signed in.
package com.amazon.device.iap.model;

public class i {
    public enum a_2 { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId mRequestId;
    private final UserData mUser;

    public i(RequestId requestId, String userId) {
        mRequestId = requestId;
        mUser = userId == null ? null : new UserData(userId);
    }

    public RequestId a() { return mRequestId; }
    public a_2 b() { return mUser == null ? a_2.FAILED : a_2.SUCCESSFUL; }
    public UserData c() { return mUser; }
}
