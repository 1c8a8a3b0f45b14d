// Stand-in for the VCast licence checker, a carrier service that is gone. It never grants a licence:
// without the VCast app it says so, with it the licence is not found.
package com.verizon.vcast.apps;

import android.content.Context;
import android.content.pm.PackageManager;

public class LicenseAuthenticator {
    public static final int LICENSE_VALIDATED = 0;
    public static final int LICENSE_TRIAL_VALIDATED = 1;
    public static final int LICENSE_NOT_FOUND = 2;
    public static final int ITEM_NOT_PURCHASED = 3;
    public static final int VCAST_APP_NOT_INSTALLED = 4;
    static final String VCAST_PACKAGE = "com.verizon.vcast.apps";

    private final Context context;

    public LicenseAuthenticator(Context context) {
        this.context = context;
    }

    boolean isVCastInstalled() {
        try {
            context.getPackageManager().getPackageInfo(VCAST_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int checkLicense(String keyword) {
        return isVCastInstalled() ? LICENSE_NOT_FOUND : VCAST_APP_NOT_INSTALLED;
    }

    public int checkLicense(String keyword, int errorCode) {
        return checkLicense(keyword);
    }
}
