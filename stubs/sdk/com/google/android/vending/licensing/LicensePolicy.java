// Stand-in for the renamed LVL policy (a Policy kept with an Obfuscator).
package com.google.android.vending.licensing;

import android.content.Context;

public class LicensePolicy implements Policy {
    public LicensePolicy(Context context, Obfuscator obfuscator) {
    }
}
