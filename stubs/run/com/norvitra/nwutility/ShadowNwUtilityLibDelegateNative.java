/*
 * Robolectric shadow for the utility delegate's callbacks: each appends {method name, args...} to
 * the static synchronized calls list.
 */
package com.norvitra.nwutility;

import com.norvitra.Utils.NwUtilityLibError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stands in for the engine's utility callbacks: records each call as {name, args...}. */
@Implements(NwUtilityLibDelegateNative.class)
public class ShadowNwUtilityLibDelegateNative {
    public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected void onCheckGiftAvailableCallback(boolean success, int giftTypeID, int itemCount, NwUtilityLibError error) {
        calls.add(new Object[] {"onCheckGiftAvailableCallback", success, giftTypeID, itemCount, error});
    }

    @Implementation
    protected void onSignInToGoogleCallback(NwUtilityLibError error) {
        calls.add(new Object[] {"onSignInToGoogleCallback", error});
    }

    @Implementation
    protected void onReadDataFromCloudCallback(byte[] saveData, NwUtilityLibError error) {
        calls.add(new Object[] {"onReadDataFromCloudCallback", saveData, error});
    }

    @Implementation
    protected void onCheckForceUpdateCallback(boolean isUpdateRequired, String currentVersion, String newVersion, String source, NwUtilityLibError error) {
        calls.add(new Object[] {"onCheckForceUpdateCallback", isUpdateRequired, currentVersion, newVersion, source, error});
    }
}
