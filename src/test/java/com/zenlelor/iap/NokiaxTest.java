/*
 * Runs the NOKIA_X store path against the NokiaStore double. Before each test, the double's
 * product and owned maps are cleared, only ID is priced, at 2.49 EUR, and the enabler package is
 * installed with a fixed certificate. One test configures the matching fingerprint and goes
 * through prices, a cancelled buy, a paid buy and a restore. The other test changes the
 * fingerprint, so the enabler is refused.
 */
package com.zenlelor.iap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.nokia.payment.iap.NokiaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NokiaxTest extends IapTestBase {
	// SHA-1 of the certificate bytes {1, 2, 3}
	static final String FINGERPRINT = "70:37:80:71:98:C2:2A:7D:2B:08:07:37:1D:76:37:79:A8:4F:DF:CF";

	@Before
	public void store() {
		// These maps are static in the double, so the previous test's products and owned items are
		// removed first.
		NokiaStore.sProducts.clear();
		NokiaStore.sOwned.clear();
		// Only ID has a price, so ID2 shows up as an empty entry in "[2.49, ]".
		NokiaStore.sProducts.put(ID, "{\"productId\":\"" + ID + "\",\"price\":\"2.49\",\"price_currency_code\":\"EUR\"}");
		installPackage(NokiaStore.ENABLER_PACKAGE, new byte[] {1, 2, 3});
	}

	/**
	 * Requests ID, checks that the activity started for a result targets the enabler package, then
	 * returns resultCode and data under that request code.
	 */
	void buy(int resultCode, Intent data) {
		IAPManager.RequestProduct(ID, "");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(NokiaStore.ENABLER_PACKAGE, started.intent.getPackage());
		IAPManager.onActivityResult(started.requestCode, resultCode, data);
	}

	@Test
	public void setupPricesBuyAndRestoreThroughTheEnabler() {
		setup("NOKIA_X", "nokiax.sha1.fingerprint", FINGERPRINT);
		assertTrue(called("nativeSetCurrencyCallback EUR"));
		assertTrue(called("nativeSetPricesCallback [2.49, ]"));
		assertEquals("EUR", IAPManager.GetMarketCurrency());
		buy(Activity.RESULT_CANCELED, null);
		// A cancelled result ends as failure code 0.
		assertTrue(called("nativeFailedTransactionCallback " + ID + " 0"));
		buy(Activity.RESULT_OK, NokiaStore.paidAnswer(ID));
		assertTrue(called("nativePurchaseTransactionCallback " + ID));
		IAPManager.RestorePurchases();
		assertTrue(called("nativeRestoreTransactionCallback " + ID));
		// The completed purchase is stored as count 1 under ID in the IAP_NOKIAX preferences.
		assertEquals(1, activity.getSharedPreferences("IAP_NOKIAX", 0).getInt(ID, 0));
	}

	@Test
	public void enablerWithOtherCertificateIsNoStore() {
		// Replacing every 7 with 8 yields a fingerprint that no longer matches the installed
		// certificate.
		setup("NOKIA_X", "nokiax.sha1.fingerprint", FINGERPRINT.replace('7', '8'));
		assertTrue(called("nativeCheckProductsStateFailedCallback true"));
		IAPManager.RequestProduct(ID, "");
		// With the enabler refused, the request fails at once with code 1 instead of starting an
		// activity.
		assertTrue(called("nativeFailedTransactionCallback " + ID + " 1"));
	}
}
