// Stands in for the engine's side of TokensBalanceWrapper's natives: answers the token server
// address and the offline tokens used with what the test set, and records the responses handed back.
package com.zenlelor.tokens;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(TokensBalanceWrapper.class)
public class ShadowTokensBalanceWrapper {
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    public static String serverAddress = "";
    public static int offlineTokensUsed;

    /** Waits up to 10 s for a recorded call starting with prefix. */
    public static String await(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (String c : calls) if (c.startsWith(prefix)) return c;
            Thread.sleep(50);
        }
        throw new AssertionError("no call " + prefix + " in " + calls);
    }

    @Implementation protected static String nativeGetTokensServerAddress() { return serverAddress; }
    @Implementation protected static int nativeGetOfflineTokensUsed() { return offlineTokensUsed; }
    @Implementation protected static void nativeProcessResponse(String message) { calls.add("nativeProcessResponse " + message); }
    @Implementation protected static void nativeRequestFailed() { calls.add("nativeRequestFailed"); }
}
