/*
 * Bridges the utility library's delegate callbacks to native code: each of the four interface
 * methods forwards its arguments, unchanged and in the same order, to a matching JNI-declared
 * method. A single instance is created lazily by sharedInstance() and reused afterwards.
 */
package com.norvitra.nwutility;

import com.norvitra.Utils.NwUtilityLibError;
import com.norvitra.nwutilitylib.NwUtilityLibDelegate;

public class NwUtilityLibDelegateNative implements NwUtilityLibDelegate
{
    // Singleton
    private static NwUtilityLibDelegateNative sharedInstance;

    // Constructor
    private NwUtilityLibDelegateNative(){}

    public static NwUtilityLibDelegateNative sharedInstance()
    {
        // The first call builds the instance, and every later call returns that same object.
        if(sharedInstance == null)
        {
            sharedInstance = new NwUtilityLibDelegateNative();
        }

        return sharedInstance;
    }

    /**
     * These are native entry points that receive the error argument exactly as given. Callers such
     * as the cloud read and sign-in paths pass null as the error on success, so native code must
     * treat null as "no error".
     */
    public native void onCheckGiftAvailableCallback(boolean success,
                                                    int giftTypeID,
                                                    int itemCount,
                                                    NwUtilityLibError error);

    public native void onSignInToGoogleCallback(NwUtilityLibError error);

    public native void onReadDataFromCloudCallback(byte[] saveData, NwUtilityLibError error);

    public native void onCheckForceUpdateCallback(boolean isUpdateRequired, String currentVersion, String newVersion, String newVersionSource, NwUtilityLibError error);

    @Override
    public void CheckGiftAvailableCallback(boolean success, int giftTypeID, int itemCount, NwUtilityLibError error)
    {
        onCheckGiftAvailableCallback(success, giftTypeID, itemCount, error);
    }

    @Override
    public void CheckForceUpdateCallback(boolean isUpdateRequired, String currentVersion, String newVersion, String newVersionSource, NwUtilityLibError error)
    {
        onCheckForceUpdateCallback(isUpdateRequired, currentVersion, newVersion, newVersionSource, error);
    }

    @Override
    public void ReadDataFromCloudCallback(byte[] saveData, NwUtilityLibError error)
    {
        onReadDataFromCloudCallback(saveData, error);
    }

    @Override
    public void SignInToGoogleCallback(NwUtilityLibError error)
    {
        onSignInToGoogleCallback(error);
    }
}
