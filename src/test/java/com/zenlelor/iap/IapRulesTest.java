/*
 * Robolectric tests for IAP rules, built on IapTestBase, which supplies the activity used for file
 * access. They check how AppConfig reads engine settings, how IAPManager.Init reacts to saved
 * settings that name another store, and that CrypterSession's byte and stream encryption
 * round-trip.
 */
package com.zenlelor.iap;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IapRulesTest extends IapTestBase {

	@Test
	public void emptyActivityStarts() {
		// The empty activity must start without finishing itself.
		assertFalse(Robolectric.buildActivity(EmptyActivity.class).setup().get().isFinishing());
	}

	@Test
	public void engineSettingsKeepTheirValueForAMissingKey() {
		String[] all = {"iap.type", "use.system.alert", "debug", "use.deprecated.google_v2", "use.encryption"};
		// Values match keys by index, e.g. "SAMSUNG" becomes the IAP type and "TRUE" the debug
		// flag.
		AppConfig.SetupSettings(all, new String[] {"SAMSUNG", "FALSE", "TRUE", "FALSE", "FALSE"});
		assertEquals(AppConfig.IAPType.SAMSUNG, AppConfig.s_iapType);
		assertFalse(AppConfig.shouldUseSystemMessage());
		assertTrue(AppConfig.isDebugEnabled());
		assertFalse(AppConfig.isUseEncryption());
		AppConfig.CleanUp();
		// The second call omits "use.encryption", and encryption must stay false after CleanUp.
		AppConfig.SetupSettings(Arrays.copyOf(all, 4), new String[] {"GOOGLE", "TRUE", "TRUE", "FALSE"});
		assertEquals(AppConfig.IAPType.GOOGLE, AppConfig.s_iapType);
		assertFalse(AppConfig.isUseEncryption());
		// AppConfig state is static, so the flags are reset for the tests that follow.
		AppConfig.setDebugEnabled(false);
		AppConfig.setUseEncryption(true);
	}

	@Test
	public void updateFromAnotherStoreKeepsSavedSettingsAndWithoutSavedProductsDisablesIap() throws Exception {
		// Saved settings are written as pairs of modified-UTF strings, key then value, which is
		// the format Init must read.
		try (DataOutputStream out = new DataOutputStream(activity.openFileOutput("iap_settings.xml", 0))) {
			out.writeUTF("iap.type");
			out.writeUTF("AMAZON");
		}
		IAPManager.Init(false);
		// The saved AMAZON type must be kept, the update from another store detected, the market
		// disabled and the product list empty.
		assertTrue(AppConfig.updateFromWrongStoreDetedted());
		assertEquals(AppConfig.IAPType.AMAZON, IAPManager.getIAPType());
		assertTrue(AppConfig.s_bDisableMarket);
		assertEquals(0, IAPManager.getIAPList().length);
	}

	@Test
	public void postEncryptionRoundTrip() throws Exception {
		CrypterSession c = new CrypterSession();
		byte[] key = "REPLACE_WITH_KEY".getBytes();
		byte[] ct = c.encrypt(key, "{\"a\":1}".getBytes());
		assertEquals("{\"a\":1}", new String(c.decrypt(key, c.getIV(), ct)));
		// getIVWithOffset(0) must begin with the IV; 32 hex digits cover 16 bytes.
		assertEquals(CrypterSession.byteToHex(c.getIV()), CrypterSession.byteToHex(c.getIVWithOffset(0)).substring(0, 32));
		// Empty plaintext gives null.
		assertNull(c.encrypt(key, new byte[0]));
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		try (OutputStream out = c.encryptOutputStream(sink, "REPLACE_WITH_KEY")) {
			out.write("{\"a\":1}".getBytes());
		}
		// The stream output must match encrypt on the same session and key byte for byte, and
		// decryptInputStream must read it back.
		assertArrayEquals(c.encrypt(key, "{\"a\":1}".getBytes()), sink.toByteArray());
		assertEquals("{\"a\":1}", new String(c.decryptInputStream(new ByteArrayInputStream(sink.toByteArray()), "REPLACE_WITH_KEY").readAllBytes()));
	}
}
