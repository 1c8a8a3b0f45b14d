// Stand-in for the game engine's reward callback (ReceiptVerifyWrapper.nativeGiveReward): records it in ShadowEngine.calls.
package com.zenlelor.tokens;

import com.zenlelor.namcoworks.ShadowEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReceiptVerifyWrapper.class)
public class ShadowReceiptVerifyWrapper {
    @Implementation
    protected static void nativeGiveReward(int offerId) {
        ShadowEngine.calls.add("nativeGiveReward(" + offerId + ")");
    }
}
