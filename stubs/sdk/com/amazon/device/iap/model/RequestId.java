// Stand-in for the Amazon IAP v2 RequestId: a unique request id.
package com.amazon.device.iap.model;

import java.util.UUID;

public class RequestId {
    private final String mId = UUID.randomUUID().toString();

    public String toString() {
        return mId;
    }
}
