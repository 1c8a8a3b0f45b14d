/*
 * Keeps the startup Activity in a static field and runs one-time setup: init stores it, hands it
 * to NwltPlatformInfoData, then calls native code, and getMainActivity returns null until init has
 * run.
 */
package com.vellafen.livetunninglib;

import android.app.Activity;

import com.vellafen.utils.NwltPlatformInfoData;

public class LiveTunningLib {
    
    private static Activity m_appActivity = null;
    
    
    /**
     * Called on application startup only! (called once).
     */
    public static void init(Activity activity)
    {
        m_appActivity = activity;
        NwltPlatformInfoData.initMainActivity(activity);
        nativeInit();        
    }
    

    public static Activity getMainActivity(){
        return m_appActivity;
    }
    
    static public native void nativeInit();
}
