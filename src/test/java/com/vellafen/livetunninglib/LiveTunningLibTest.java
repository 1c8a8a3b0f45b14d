/*
 * Builds main against the local NuServer and checks that LiveTunningLib and NwltPlatformInfoData
 * report this Robolectric device. Some values are set through shadows, such as carrier, MAC
 * address, storage stats and phone identity. Others are read back from the activity, such as
 * screen size and package name.
 */
package com.vellafen.livetunninglib;

import android.content.Context;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.vellafen.utils.NwltPlatformInfoData;
import com.zenlelor.namcoworks.main;
import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.NuCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveTunningLibTest {
    private main host;
    private ShadowTelephonyManager phone;

    @Before
    public void setUp() {
        NuCore.Servers.setSdrUrl(NuServer.sdr());
        host = Robolectric.buildActivity(main.class).setup().get();
        phone = shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void deviceGettersGiveThisDevicesValues() {
        phone.setNetworkOperatorName("Carrier 1");
        shadowOf(((WifiManager) host.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setMacAddress("02:00:00:00:00:07");
        // With Robolectric's 4096-byte blocks, 512 available blocks come to 2097152 bytes, which
        // the getter reports as 2, that is, whole mebibytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 800, 512);
        Point size = new Point();
        host.getWindowManager().getDefaultDisplay().getSize(size);

        // The library holds the very main instance that setUp built.
        assertSame(host, LiveTunningLib.getMainActivity());
        assertEquals(size.x, NwltPlatformInfoData.getActivityScreenWidth());
        assertEquals(size.y, NwltPlatformInfoData.getScreenHeight());
        assertEquals("Carrier 1", NwltPlatformInfoData.getCarrier());
        assertEquals("02:00:00:00:00:07", NwltPlatformInfoData.getMacAddress());
        assertEquals(host.getPackageName(), NwltPlatformInfoData.getPackageName());
        assertEquals(1, NwltPlatformInfoData.getApplicationVersion());
        assertEquals(Locale.getDefault().getLanguage(), NwltPlatformInfoData.getLocale());
        assertEquals("35", NwltPlatformInfoData.getOSVersion());
        assertEquals(2, NwltPlatformInfoData.getAvailableSpaceOnDevice());
    }

    @Test
    public void udidIsTheDeviceIdWhenReadableElseTheAndroidId() {
        phone.setDeviceId("358240051111110");
        assertEquals("358240051111110", NwltPlatformInfoData.getUDID());
        // Revoking phone-state permission makes the UDID fall back to the secure ANDROID_ID
        // setting.
        phone.setReadPhoneStatePermission(false);
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", NwltPlatformInfoData.getUDID());
    }
}
