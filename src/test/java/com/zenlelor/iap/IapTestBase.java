/*
 * Shared base for the IAP tests. Before each test it clears the recorded calls, resets static
 * market flags, builds a Robolectric activity and calls onCreate with native mode on. After each
 * test it destroys IAPManager and leaves native mode. setup() plays the engine's answer: fixed
 * required settings plus any extra pairs, then two products. Helpers fake a lost network and
 * installed store packages, and pump the main looper so posted callbacks get recorded.
 */
package com.zenlelor.iap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Starts IAPManager in native mode on an activity, as the engine drives it: SetupAppConfig, SetupProducts, SetupProductsDetails. */
public abstract class IapTestBase {
	static final String ID = "com.zenlelor.namcoworks.unlock";
	static final String ID2 = "com.zenlelor.namcoworks.coins";
	Activity activity;
	/**
	 * The order matters: prices come back in this order, e.g. "[1.99, 0.99]".
	 */
	String[] ids = {ID, ID2};
	/**
	 * Passed to InitFromNative. It stays false unless a subclass sets it.
	 */
	boolean devBuild;

	@Before
	public void startIap() {
		// The recorded calls are static and would otherwise carry over from the previous test.
		ShadowIAPManager.calls.clear();
		// These AppConfig flags are static and outlive a test, so each one starts from the same
		// values.
		AppConfig.s_bDisableMarket = false;
		AppConfig.setUseDeprecatedGoogle_v2(false);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Native mode is enabled before onCreate, so onCreate already runs the native path.
		IAPManager.setNativeEnabled(true);
		IAPManager.onCreate(activity);
	}

	@After
	public void stopIap() {
		IAPManager.onDestroy();
		IAPManager.setNativeEnabled(false);
	}

	/** The engine's setup answer: settings (iap.type plus the required keys, then extra key/value pairs) and two products, ID maintained and ID2 not. */
	void setup(String iapType, String... extra) {
		// InitFromNative runs first; the three Setup calls that follow answer it.
		IAPManager.InitFromNative(devBuild);
		String[] base = {"iap.type", iapType, "use.system.alert", "TRUE", "debug", "FALSE", "use.deprecated.google_v2", "FALSE", "use.encryption", "TRUE"};
		// The extras are appended after the base pairs. With one extra pair, as the Nokia tests
		// pass, kv holds 12 strings and gives 6 keys.
		String[] kv = Arrays.copyOf(base, base.length + extra.length);
		System.arraycopy(extra, 0, kv, base.length, extra.length);
		// Integer division means a trailing unpaired extra string is dropped.
		String[] keys = new String[kv.length / 2], vals = new String[kv.length / 2];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = kv[2 * i];
			vals[i] = kv[2 * i + 1];
		}
		IAPManager.SetupAppConfig(keys, vals);
		IAPManager.SetupProducts(ids, new String[] {"unlock", "coins"}, new String[] {"maintained", "nonmaintained"});
		IAPManager.SetupProductsDetails(new String[] {"Unlock", "Coins"}, new String[] {"Full game", "100 coins"}, new String[] {"1.99", "0.99"});
		// Work that the setup calls posted to the main looper runs here, so their callbacks are
		// recorded before setup returns.
		idle();
	}

	void offline() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
	}

	/** Installs an app package signed with the given certificate bytes. */
	void installPackage(String name, byte[] cert) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		// The signature is built from the raw bytes; the Nokia tests compare its fingerprint
		// against the configured one.
		info.signatures = new Signature[] {new Signature(cert)};
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/** Runs the main looper until the call was recorded (10 s at most). */
	static void waitFor(String call) throws InterruptedException {
		// Each pass runs the pending main-looper work first, then sleeps so background threads can
		// post more.
		for (int i = 0; i < 200 && !called(call); i++) {
			idle();
			Thread.sleep(50);
		}
		// On timeout, the message lists every recorded call to show what arrived instead.
		assertTrue(call + " not in " + ShadowIAPManager.calls, called(call));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean called(String call) {
		// This is an exact whole-string match, so a call recorded with extra arguments does not
		// count.
		return ShadowIAPManager.calls.contains(call);
	}
}
