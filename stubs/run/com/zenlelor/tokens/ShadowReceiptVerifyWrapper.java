// Stand-in for the game engine's side of ReceiptVerifyWrapper's natives: the reward callback is
// recorded in ShadowEngine.calls; the responses handed back are recorded in the same list as
// ShadowTokensBalanceWrapper, prefixed "receipt ".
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

    @Implementation protected static void nativeProcessResponse(String message) { ShadowTokensBalanceWrapper.calls.add("receipt nativeProcessResponse " + message); }
    @Implementation protected static void nativeRequestFailed() { ShadowTokensBalanceWrapper.calls.add("receipt nativeRequestFailed"); }
}
