/*
 * Robolectric shadow for the social delegate's callbacks. Each call appends {method name, args...}
 * to the static synchronized calls list. The avatar callback returns true for any input.
 */
package com.norvitra.nwsocial;

import com.vellafen.nwsociallib.Model.NwNotificationData;
import com.vellafen.nwsociallib.Model.NwSocialUserData;
import com.vellafen.nwsociallib.NwSocialLibConstants.NwSocialManagerType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stands in for the engine's social callbacks: records each call as {name, args...}; the engine takes every avatar. */
@Implements(NwSocialLibDelegateNative.class)
public class ShadowNwSocialLibDelegateNative {
    public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());

    private static void record(Object... call) {
        calls.add(call);
    }

    @Implementation
    protected void onLoggedInFinishedCallback(NwSocialManagerType t, boolean success) {
        record("onLoggedInFinishedCallback", t, success);
    }

    @Implementation
    protected void onGetCurrentPlayerDetailsFinishedCallback(NwSocialManagerType t, NwSocialUserData user) {
        record("onGetCurrentPlayerDetailsFinishedCallback", t, user);
    }

    @Implementation
    protected void onGetCurrentPlayerFriendsListFinishedCallback(NwSocialManagerType t, NwSocialUserData[] users) {
        record("onGetCurrentPlayerFriendsListFinishedCallback", t, users);
    }

    @Implementation
    protected boolean onLoadAvatarsFinishedCallback(NwSocialManagerType t, int index, byte[] image) {
        record("onLoadAvatarsFinishedCallback", t, index, image);
        return true;
    }

    @Implementation
    protected void onRequestSentCallback(NwSocialManagerType t, String requestId, boolean success) {
        record("onRequestSentCallback", t, requestId, success);
    }

    @Implementation
    protected void onNotificationReceived(NwSocialManagerType t, NwNotificationData[] notifications, boolean hasMore, boolean isUpdated) {
        record("onNotificationReceived", t, notifications, hasMore, isUpdated);
    }
}
