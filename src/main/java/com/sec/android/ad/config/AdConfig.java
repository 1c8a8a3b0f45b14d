/*
 * Holds process-wide ad settings as mutable static fields that any code can read or reassign at
 * runtime.
 */
package com.sec.android.ad.config;

public final class AdConfig
{
  public static boolean debugMode = false;
  public static boolean testMode = false;
  public static boolean logEnabled = false;
  public static AdServer serverType = AdServer.GLOBAL_PRD;
  public static String appId = "450";
  public static String sdkVersion = "adhub_v3.0.0";
}
