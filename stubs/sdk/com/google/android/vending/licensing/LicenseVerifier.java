// Stand-in for the renamed LVL checker (LicenseChecker under the name the IAP code imports); refuses like it.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseVerifier extends LicenseChecker {
    public LicenseVerifier(Context context, LicensePolicy policy, String encodedPublicKey) {
        super(context, policy, encodedPublicKey);
    }
}
