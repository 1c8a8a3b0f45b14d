/*
 * Static wrapper that forwards activity lifecycle calls to IAPManager. onCreate enables native
 * mode before IAPManager.onCreate, and Initialize passes BuildConfig.m_bEnableIAPTokensDebug to
 * InitFromNative.
 */
package com.zenlelor.namcoworks;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.zenlelor.iap.IAPManager;

public class IAPManagerFMK {
public static void onCreate(Activity aActivity)
{
	IAPManager.setNativeEnabled(true);
	IAPManager.onCreate(aActivity);
}

public static void Initialize()
{
	IAPManager.InitFromNative(BuildConfig.m_bEnableIAPTokensDebug);
}

/**
 * The layout argument is not used.
 */
public static void onStart(RelativeLayout aAdLayout)
{
	IAPManager.onStart();
}

public static void onStop()
{
	IAPManager.onStop();
}

public static void onDestroy()
{
	IAPManager.onDestroy();
}

public static void onPause()
{
	IAPManager.onPause();
}

public static void onResume()
{
	IAPManager.onResume();
}
}
