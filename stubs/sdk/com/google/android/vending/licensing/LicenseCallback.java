// Stand-in for the renamed LVL callback (LicenseCheckerCallback under the name the IAP code imports).
package com.google.android.vending.licensing;

public interface LicenseCallback extends LicenseCheckerCallback {
}
