// Stand-in for the Google Play Licensing (LVL) LicenseChecker. The licensing service cannot be
// reached, so every check is refused: the callback gets dontAllow(Policy.NOT_LICENSED).
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    public void onDestroy() {
    }
}
