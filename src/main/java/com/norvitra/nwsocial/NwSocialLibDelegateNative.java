/*
 * Adapts the social library's delegate interface to native code: each interface callback forwards
 * its arguments to a matching JNI-declared method. The ArrayList arguments for friends and
 * notifications are first turned into typed arrays. One lazily created instance is shared through
 * sharedInstance(), so the library and the native side refer to the same object.
 */
package com.norvitra.nwsocial;

import com.vellafen.nwsociallib.Model.NwNotificationData;
import com.vellafen.nwsociallib.Model.NwSocialUserData;
import com.vellafen.nwsociallib.NwSocialLibConstants;
import com.vellafen.nwsociallib.NwSocialLibDelegate;

import java.util.ArrayList;

public class NwSocialLibDelegateNative implements NwSocialLibDelegate
{
    /**
     * Holds the one instance handed out by sharedInstance(); it stays null until the first call.
     */
    private static NwSocialLibDelegateNative mSharedInstance = null;

    private NwSocialLibDelegateNative()
    {

    }

    public static NwSocialLibDelegateNative sharedInstance()
    {
        // The first call builds the instance, and every later call returns that same object.
        if(mSharedInstance == null)
        {
            mSharedInstance = new NwSocialLibDelegateNative();
        }

        return mSharedInstance;
    }

    /**
     * These are declared native, so their bodies are bound through JNI. Each callback below
     * forwards into one of them with its arguments unchanged, apart from list-to-array conversion.
     */
    public native void onLoggedInFinishedCallback(NwSocialLibConstants.NwSocialManagerType managerType, boolean success);
    public native void onGetCurrentPlayerDetailsFinishedCallback(NwSocialLibConstants.NwSocialManagerType managerType, NwSocialUserData userData);
    public native void onGetCurrentPlayerFriendsListFinishedCallback(NwSocialLibConstants.NwSocialManagerType managerType, NwSocialUserData[] userData);
    public native boolean onLoadAvatarsFinishedCallback(NwSocialLibConstants.NwSocialManagerType managerType, int playerIndex, byte[] imageData);
    public native void onRequestSentCallback(NwSocialLibConstants.NwSocialManagerType managerType, String requestId, boolean success);
    public native void onNotificationReceived(NwSocialLibConstants.NwSocialManagerType managerType, NwNotificationData[] notifications, boolean hasMore, boolean isUpdated);

    @Override
    public void nwSocialLogInFinishedCallback(NwSocialLibConstants.NwSocialManagerType managerType, boolean success)
    {
        System.out.println("native nwSocialLogInFinishedCallback");

        onLoggedInFinishedCallback(managerType, success);
    }

    @Override
    public void fetchCurrentPlayerDetailsFinishedCallback(NwSocialLibConstants.NwSocialManagerType managerType, NwSocialUserData currentPlayerData)
    {
        onGetCurrentPlayerDetailsFinishedCallback(managerType, currentPlayerData);
    }

    @Override
    public void fetchCurrentPlayerFriendsListCallback(NwSocialLibConstants.NwSocialManagerType managerType, ArrayList<NwSocialUserData> friends)
    {
        // A null list is forwarded as null rather than as an empty array, so the native side can
        // tell "no list" from an empty list, which arrives as a zero-length array.
        if(friends != null)
        {
            // toArray fills this presized array, so the native method receives a
            // NwSocialUserData[] of exactly friends.size() elements instead of an Object[].
            NwSocialUserData[] paramFriends = new NwSocialUserData[friends.size()];
            onGetCurrentPlayerFriendsListFinishedCallback(managerType, friends.toArray(paramFriends));
        }
        else
        {
            onGetCurrentPlayerFriendsListFinishedCallback(managerType, null);
        }
    }

    @Override
    public boolean loadAvatarFinishedCallback(NwSocialLibConstants.NwSocialManagerType managerType, int playerIndex, byte[] imageData)
    {
        // The boolean computed on the native side is returned unchanged to the social library.
        return onLoadAvatarsFinishedCallback(managerType, playerIndex, imageData);
    }

    @Override
    public void requestSentCallback(NwSocialLibConstants.NwSocialManagerType managerType, String requestId, boolean isSent)
    {
        onRequestSentCallback(managerType, requestId, isSent);
    }

    @Override
    public void notificationsReceivedCallback(NwSocialLibConstants.NwSocialManagerType managerType, ArrayList<NwNotificationData> notificationData, boolean hasMore, boolean isUpdated)
    {
        // Uses the same null-versus-array handling as the friends list; hasMore and isUpdated pass
        // through untouched.
        if(notificationData != null)
        {
            NwNotificationData[] notifications = new NwNotificationData[notificationData.size()];
            onNotificationReceived(managerType, notificationData.toArray(notifications), hasMore, isUpdated);
        }
        else
        {
            onNotificationReceived(managerType, null, hasMore, isUpdated);
        }
    }
}
