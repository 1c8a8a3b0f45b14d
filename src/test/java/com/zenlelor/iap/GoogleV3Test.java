package com.zenlelor.iap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.zenlelor.iap.Google_v3.IabHelper;
import com.zenlelor.iap.Google_v3.Purchase;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIAPManager.class)
public class GoogleV3Test extends IapTestBase {
	static KeyPair keys;
	static final String JSON = "{\"orderId\":\"GPA.1\",\"productId\":\"" + ID + "\",\"purchaseToken\":\"t1\"}";

	@BeforeClass
	public static void makeKeys() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		keys = g.generateKeyPair();
	}

	static String sign(String data) throws Exception {
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(keys.getPrivate());
		s.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
	}

	@Before
	public void store() {
		IabHelper.sStoreProducts.clear();
		IabHelper.sStoreOwned.clear();
		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
	}

	void setupWithKey() {
		setup("GOOGLE", "google.public.key", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
	}

	/** Starts a purchase of ID and answers the store's purchase screen with resultCode/data. */
	void buy(int resultCode, Intent data) {
		IAPManager.RequestProduct(ID, "payload");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(IabHelper.ACTION_PURCHASE, started.intent.getAction());
		assertEquals(ID, started.intent.getStringExtra("sku"));
		IAPManager.onActivityResult(started.requestCode, resultCode, data);
	}

	Intent paid(String json, String sig) {
		return new Intent().putExtra(IabHelper.RESPONSE_CODE, 0).putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, json)
				.putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, sig);
	}

	@Test
	public void nativeSetupSendsStorePricesAndCurrencyToEngine() {
		IabHelper.sStoreProducts.put(ID, "{\"productId\":\"" + ID + "\",\"price\":\"EUR 1.99\",\"price_amount_micros\":\"1990000\",\"price_currency_code\":\"EUR\"}");
		setupWithKey();
		assertTrue(called("nativeRequestSetup"));
		assertTrue(called("nativeSetCurrencyCallback EUR"));
		assertTrue(called("nativeSetPricesCallback [1.99, ]"));
		assertTrue(called("nativeCheckProductsStateSuccesCallback"));
		assertEquals("", IAPManager.GetMarketCurrency());
	}

	@Test
	public void buyOfflineFailsWithNoConnection() {
		setupWithKey();
		offline();
		IAPManager.RequestProduct(ID, "");
		assertTrue(called("nativeFailedTransactionCallback " + ID + " 8"));
	}

	@Test
	public void buyUnpaidReachesFailedTransaction() {
		setupWithKey();
		buy(Activity.RESULT_CANCELED, null);
		assertTrue(called("nativeFailedTransactionCallback " + ID + " 0"));
		assertFalse(called("nativePurchaseTransactionCallback " + ID));
	}

	@Test
	public void buyPaidSendsReceiptThenPurchase() throws Exception {
		setupWithKey();
		String sig = sign(JSON);
		buy(Activity.RESULT_OK, paid(JSON, sig));
		int receipt = ShadowIAPManager.calls.indexOf("nativePurchaseReceiptCallback " + ID + " " + JSON + " " + sig);
		assertTrue(receipt >= 0);
		assertTrue(ShadowIAPManager.calls.indexOf("nativePurchaseTransactionCallback " + ID) > receipt);
	}

	@Test
	public void restoreReturnsOwnedItemsAndSavesThem() throws Exception {
		IabHelper.sStoreOwned.add(new Purchase(JSON, sign(JSON)));
		setupWithKey();
		IAPManager.RestorePurchases();
		assertTrue(called("nativeRestoreTransactionCallback " + ID));
		assertEquals(1, activity.getSharedPreferences("IAP_GOOGLE_V3", 0).getInt(ID, 0));
	}

	@Test
	public void sandboxCheckIsRefusedSoSandboxIsTrue() {
		setupWithKey();
		IAPManager.isApplicationInSandbox();
		assertEquals("nativeIsApplicationInSandbox true", ShadowIAPManager.calls.get(ShadowIAPManager.calls.size() - 1));
	}

	// rules the buy and restore jobs rest on

	@Test
	public void forgedSignatureIsNotBought() throws Exception {
		setupWithKey();
		buy(Activity.RESULT_OK, paid(JSON, sign(JSON.replace("GPA.1", "GPA.2"))));
		assertTrue(called("nativeFailedTransactionCallback " + ID + " 6"));
		assertFalse(called("nativePurchaseTransactionCallback " + ID));
	}

	@Test
	public void noGoogleAccountGivesNoAccountAndRestoreFailed() {
		shadowOf(AccountManager.get(activity)).removeAllAccounts();
		setupWithKey();
		IAPManager.RequestProduct(ID, "");
		IAPManager.RestorePurchases();
		assertTrue(called("nativeFailedTransactionCallback " + ID + " 5"));
		assertTrue(called("nativeCheckProductsStateFailedCallback true"));
	}

	@Test
	public void offlineRestoreComesFromSavedPrefs() {
		activity.getSharedPreferences("IAP_GOOGLE_V3", 0).edit().putInt(ID, 1).commit();
		setupWithKey();
		offline();
		IAPManager.RestorePurchases();
		assertTrue(called("nativeRestoreTransactionCallback " + ID));
		assertFalse(called("nativeRestoreTransactionCallback " + ID2));
	}
}
