// Stand-in for the game engine's ad callbacks (AdManagerBridge natives): records each call in ShadowEngine.calls.
package com.zenlelor.namcoworks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdManagerBridge.class)
public class ShadowAdManagerBridge {
    @Implementation
    protected static void nativeInterstitialFailed(String sDisplayedMessage, String sErrorDetailsMessage) {
        ShadowEngine.record("nativeInterstitialFailed(" + sDisplayedMessage + "," + sErrorDetailsMessage + ")");
    }

    @Implementation
    protected static void nativeOfferWallNotConfigured() {
        ShadowEngine.record("nativeOfferWallNotConfigured()");
    }

    @Implementation
    protected static void nativeShowErrorMsg() {
        ShadowEngine.record("nativeShowErrorMsg()");
    }

    @Implementation
    protected static void nativeDidCompleteVideo(boolean bCompleted, boolean bCallOtherCallback) {
        ShadowEngine.record("nativeDidCompleteVideo(" + bCompleted + "," + bCallOtherCallback + ")");
    }
}
