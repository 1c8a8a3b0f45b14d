/*
 * Gathers device and app details. Instances hold a snapshot passed to the constructor, with the
 * platform decoded from an int. The static helpers query the device through the activity given to
 * initMainActivity, which must be called first. The width, height, id, MAC, carrier and
 * package-name helpers log and return 0 or null when it is unset. getApplicationVersion
 * dereferences the activity without that check.
 */
package com.vellafen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;

public class NwltPlatformInfoData
{
    eNuPlatform m_platformType;
    String m_screenResolution;
    String m_udid;
    String m_language;
    String m_manufacturer;
    String m_model;
    String m_osName;
    String m_uniteVersion;

    private static Activity m_appActivity;

    public NwltPlatformInfoData()
    {
        m_screenResolution = null;
        m_udid             = null;
        m_language         = null;
        m_manufacturer     = null;
        m_model            = null;
        m_osName           = null;
        m_uniteVersion     = null;
    }

    public NwltPlatformInfoData( String screenResolution,
                          String udid,
                          String language,
                          String manufacturer,
                          String model,
                          String osName,
                          String uniteVersion,
                          int type )
    {
        m_screenResolution = screenResolution;
        m_udid             = udid;
        m_language         = language;
        m_manufacturer     = manufacturer;
        m_model            = model;
        m_osName           = osName;
        m_uniteVersion     = uniteVersion;
        // The type is looked up by ordinal, which matches eNuPlatform's codes 0 to 3; any other
        // int throws ArrayIndexOutOfBoundsException.
        m_platformType     = eNuPlatform.values()[type];

    }

    private static final String PLATFORM_INFO_TAG = "PlatformInfoData";

    public static void initMainActivity(Activity activity)
    {
        m_appActivity = activity;
    }

    public static int getActivityScreenWidth()
    {
        int width = 0;

        if (m_appActivity == null)
        {
            Log.e(PLATFORM_INFO_TAG, "null activity");
        }
        else
        {
            Display display = ((WindowManager)m_appActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Display.getSize exists from API 13, so older devices use getWidth instead.
            if (android.os.Build.VERSION.SDK_INT > 12)
            {
                Point size = new Point();
                display.getSize(size);
                width = size.x;
            }
            else
            {
                width = display.getWidth();  // deprecated
            }
        }

        return width;
    }

    public static int getScreenHeight()
    {
        int height = 0;

        if (m_appActivity == null)
        {
            Log.e(PLATFORM_INFO_TAG, "null activity");
        }
        else
        {
            Display display = ((WindowManager)m_appActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The same API 13 split as for the width applies here.
            if (android.os.Build.VERSION.SDK_INT > 12)
            {
                Point size = new Point();
                display.getSize(size);
                height = size.y;
            }
            else
            {
                height = display.getHeight();  // deprecated
            }
        }

        return height;
    }

    public static String getUDID()
    {
        String id = null;

        if (m_appActivity == null)
        {
            Log.e(PLATFORM_INFO_TAG, "null activity");
        }
        else
        {
            TelephonyManager mTelephonyManager = (TelephonyManager)m_appActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

            try
            {
                // getDeviceId can throw SecurityException when the app lacks permission. The
                // exception is swallowed and id stays null.
                id = mTelephonyManager.getDeviceId();
            }
            catch (SecurityException e)
            {
                // from API 29 only privileged apps may read it
            }
            // A null id, from no device id or a refused read, falls back to the secure ANDROID_ID
            // setting.
            if (id == null)
            {
                // not all have IMEI, try Android ID
                id = Settings.Secure.getString(m_appActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }

        return id;
    }

    public static String getAndroidID()
    {
        // This returns the name of the settings key, not the device's id; getUDID shows how the
        // key is used for the lookup.
        return Settings.Secure.ANDROID_ID;
    }

    public static String getMacAddress()
    {
        String mac = null;

        if (m_appActivity == null)
        {
            Log.e(PLATFORM_INFO_TAG, "null activity");
        }
        else
        {
            WifiManager manager = (WifiManager) m_appActivity.getSystemService(Context.WIFI_SERVICE);
            // The result is an empty string when no WifiManager is available, and null only when
            // the activity is unset.
            mac = "";

            if (manager != null)
            {
                WifiInfo info = manager.getConnectionInfo();
                mac = info.getMacAddress();
            }
        }

        return mac;
    }

    public static String getCarrier()
    {
        String carrier = null;

        if (m_appActivity == null)
        {
            Log.e(PLATFORM_INFO_TAG, "null activity");
        }
        else
        {
            TelephonyManager manager = (TelephonyManager)m_appActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            carrier = manager.getNetworkOperatorName();
        }

        return carrier;
    }

    public static String getManufacturer()
    {
        return Build.MANUFACTURER;
    }

    public static String getModel()
    {
        return Build.MODEL;
    }

    public static String getOSVersion()
    {
        // Returns the SDK level as text, for example "28".
        return android.os.Build.VERSION.SDK_INT + "";
    }

    public static String getOSCodename()
    {
        return android.os.Build.VERSION.CODENAME;
    }

    public static String getLocale()
    {
        return Locale.getDefault().getLanguage();
    }

    public static String getPackageName()
    {
        String packageName = null;

        if (m_appActivity == null)
        {
            Log.e(PLATFORM_INFO_TAG, "null activity");
        }
        else
        {
            packageName = m_appActivity.getApplicationContext().getPackageName();
        }

        return packageName;
    }

    public static int getApplicationVersion()
    {
        // Stays at -1 when the package is not found.
        int version = -1;
        try
        {
            version = m_appActivity.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return version;
    }

    @SuppressWarnings("deprecation")
    public static long getAvailableSpaceOnDevice()
    {
        // Despite the name, the result is in megabytes of free external storage.
        long freeBytes = 0;

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {
            // The long-returning StatFs calls are used from KITKAT on. For example, 1,000,000
            // blocks of 4096 bytes make 4,096,000,000 bytes, and integer division by 1024 twice
            // gives 3906.
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            freeBytes = (availableBlocks * blockSize) / 1024 / 1024;
        }
        else
        {
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            freeBytes = (availableBlocks * blockSize) / 1024 / 1024;
        }

        return freeBytes;
    }
}
