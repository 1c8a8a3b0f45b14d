// Stand-in for the Amazon IAP v2 UserData: a() is the user id.
package com.amazon.device.iap.model;

public class UserData {
    private final String mUserId;

    UserData(String userId) {
        mUserId = userId;
    }

    public String a() {
        return mUserId;
    }
}
