// Stands in for the engine's side of ReceiptVerifyWrapper's natives: records the responses handed
// back, in the same list as ShadowTokensBalanceWrapper, prefixed "receipt ".
package com.zenlelor.tokens;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReceiptVerifyWrapper.class)
public class ShadowReceiptVerifyWrapper {
    @Implementation protected static void nativeProcessResponse(String message) { ShadowTokensBalanceWrapper.calls.add("receipt nativeProcessResponse " + message); }
    @Implementation protected static void nativeRequestFailed() { ShadowTokensBalanceWrapper.calls.add("receipt nativeRequestFailed"); }
}
