/*
 * Init checks BuildConfig.m_bAddCrashlytics and takes no action either way.
 */
package com.zenlelor.namcoworks;

import android.app.Activity;

public class CrashlyticsInit {
    public static void Init(Activity activity){
        if(BuildConfig.m_bAddCrashlytics)
        {
        }
    }
}
