/*
 * Adapts NokiaStore to IAPManager: Initialize loads the product ids and saved owned states,
 * CheckProductsState fetches prices and currency, RestorePurchases reconciles owned states, and
 * MakeRequestPurchase opens the buy screen whose result returns through onActivityResult. Ids,
 * prices and states are parallel arrays saved to the IAP_NOKIAX preferences. Store access is gated
 * by getStore, and each path reports failure to IAPManager when no store is available.
 */
package com.zenlelor.iap;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.nokia.payment.iap.NokiaStore;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Map;

/**
 * Nokia X store adapter, shaped like GoogleIAPActivity_v3: product details, restore and purchases
 * through the Nokia In-App Payment enabler, reported through IAPManager and the native callbacks.
 * The enabler counts as the store only when its signing certificate has the SHA-1 fingerprint of
 * the nokiax.sha1.fingerprint setting; owned states are kept in the IAP_NOKIAX prefs.
 */
public class NokiaxIAPActivity {
	private static final String DEBUG_TAG = "NokiaxIAPActivity";
	private static final String IAP_NOKIAX_PREFS = "IAP_NOKIAX";
	/**
	 * Request code of the buy screen; onActivityResult also needs a pending product, so a result
	 * carrying 0 is handled only while a purchase is waiting.
	 */
	private static final int PURCHASE_REQUEST_CODE = 0;

	private Activity m_MainActivity = null;
	private NokiaStore mStore = null;
	private String[] m_pIAPIids = null;
	private String[] m_pIAPPrices = null;
	/**
	 * Owned state per id, parallel to m_pIAPIids: 1 once bought or found among the store's
	 * purchases, 0 otherwise.
	 */
	private int[] m_pProducstState = null;
	private String m_szCurrency = null;
	/**
	 * Cleared before the result is reported, so a repeated result for the same request is ignored.
	 */
	private String m_szPendingProduct = null;

	public NokiaxIAPActivity() {
	}

	public void Initialize(Activity MainActivity) {
		// Must run before the price and state methods, which index the arrays sized here; ids
		// never saved start at state 0.
		m_MainActivity = MainActivity;
		m_pIAPIids = IAPManager.getIAPList();
		m_pIAPPrices = new String[m_pIAPIids.length];
		m_pProducstState = new int[m_pIAPIids.length];
		SharedPreferences prefs = m_MainActivity.getSharedPreferences(IAP_NOKIAX_PREFS, 0);
		for (int i = 0; i < m_pIAPIids.length; i++) {
			m_pIAPPrices[i] = "";
			m_pProducstState[i] = prefs.getInt(m_pIAPIids[i], 0);
		}
	}

	public void CleanUp() {
		m_MainActivity = null;
		mStore = null;
	}

	public void initProductInfos() {
		// Copies each IAPManager product into parallel arrays by position and hands all of them
		// over in one call.
		int n = IAPManager.getProducts().size();
		String[] ids = new String[n], rids = new String[n], titles = new String[n], descs = new String[n], prices = new String[n];
		for (int i = 0; i < n; i++) {
			IAPManager.IAPProductData p = IAPManager.getProducts().get(i);
			ids[i] = p.id;
			rids[i] = p.reduced_id;
			titles[i] = p.title;
			descs[i] = p.description;
			prices[i] = p.price;
		}
		IAPManager.setAllIAPProductDetails(ids, rids, prices, titles, descs, " ", " ");
	}

	// The enabler is the store only if its certificate matches the configured fingerprint
	private NokiaStore getStore() {
		// Only a match is cached: while mStore stays null, every call reads and hashes the
		// certificate again.
		if (mStore == null) {
			try {
				String fingerprint = AppConfig.getSetting(AppConfig.Setting.ID.NOKIA_X_FINGERPRINT);
				byte[] cert = m_MainActivity.getPackageManager().getPackageInfo(NokiaStore.ENABLER_PACKAGE,
						PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
				StringBuilder sha1 = new StringBuilder();
				// Hex is uppercase with no separators, so a setting written 0a:1b:... matches
				// digest bytes 0x0A, 0x1B once colons are dropped and case is ignored.
				for (byte b : MessageDigest.getInstance("SHA-1").digest(cert))
					sha1.append(String.format("%02X", b));
				if (fingerprint != null && fingerprint.replace(":", "").equalsIgnoreCase(sha1.toString()))
					mStore = new NokiaStore();
			} catch (Exception e) {
				// A missing enabler package or any other failure leaves mStore null, which callers
				// report as failure.
				if (AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "Nokia IAP enabler not available: " + e);
			}
		}
		return mStore;
	}

	public void CheckProductsState() {
		if (getStore() == null) {
			if (AppConfig.isNativeEnabled()) IAPManager.nativeCheckProductsStateFailedCallback(true);
			return;
		}
		String priceString = "";
		Map<String, String> details = mStore.getProductDetails(m_pIAPIids);
		for (int i = 0; i < m_pIAPIids.length; i++) {
			try {
				JSONObject o = new JSONObject(details.get(m_pIAPIids[i]));
				m_pIAPPrices[i] = o.optString("price");
				// The currency comes from the first product that yields a non-empty code; later
				// products never change it.
				if (priceString.length() == 0) priceString = o.optString("price_currency_code");
			} catch (Exception e) {
				// product unknown to the store: price stays ""
			}
		}
		m_szCurrency = priceString;
		if (AppConfig.isNativeEnabled()) {
			IAPManager.nativeSetCurrencyCallback(priceString);
			IAPManager.nativeSetPricesCallback(m_pIAPPrices);
			IAPManager.nativeCheckProductsStateSuccesCallback();
			IAPManager.nativeSaveLocalPricesAndCurrency();
		}
	}

	public void RestorePurchases() {
		// Offline, stored states are reported unchanged; online with a store they are first
		// replaced from the store's purchases and saved.
		if (IAPManager.isConnected()) {
			if (getStore() == null) {
				IAPManager.onRestoreFailed();
				return;
			}
			for (int i = 0; i < m_pIAPIids.length; i++)
				m_pProducstState[i] = mStore.getPurchases().contains(m_pIAPIids[i]) ? 1 : 0;
			SavePrefs();
		}
		for (int i = 0; i < m_pIAPIids.length; i++) {
			IAPManager.IAPProductData data = IAPManager.getProductById(m_pIAPIids[i]);
			// Only maintained products are reported: 7 when owned, 3 otherwise.
			if (data != null && data.isMaintained)
				IAPManager.PurchaseResponse(m_pIAPIids[i], m_pProducstState[i] > 0 ? 7 : 3);
		}
	}

	public void GetPricingInfo() {
		IAPManager.setIAPPricesAndApplicationDesc(m_pIAPPrices, null);
	}

	public void MakeRequestPurchase(String szProductID, String szPayLoad) {
		if (getStore() == null) {
			// Without a store the purchase is answered with 1 at once and no screen opens.
			IAPManager.PurchaseResponse(szProductID, 1);
			return;
		}
		m_szPendingProduct = szProductID;
		m_MainActivity.startActivityForResult(mStore.getBuyIntent(szProductID, szPayLoad), PURCHASE_REQUEST_CODE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PURCHASE_REQUEST_CODE || m_szPendingProduct == null)
			return;
		String szProductID = m_szPendingProduct;
		m_szPendingProduct = null;
		if (resultCode != Activity.RESULT_OK || data == null) {
			IAPManager.PurchaseResponse(szProductID, 0);
			return;
		}
		String sku = "";
		try {
			// A missing extra or JSON without productId leaves sku empty, which fails the match
			// below.
			sku = new JSONObject(data.getStringExtra(NokiaStore.INAPP_PURCHASE_DATA)).getString("productId");
		} catch (Exception e) {
		}
		// A missing response code defaults to 6, so it fails like any nonzero code or a different
		// product.
		if (data.getIntExtra(NokiaStore.RESPONSE_CODE, 6) != 0 || !sku.equals(szProductID)) {
			IAPManager.PurchaseResponse(szProductID, 1);
			return;
		}
		IAPManager.IAPProductData product = IAPManager.getProductById(sku);
		// Non-maintained products are consumed instead of recorded; maintained ones and ids
		// IAPManager doesn't know are marked owned when listed, then saved.
		if (product != null && !product.isMaintained) {
			mStore.consume(sku);
		} else {
			int i = java.util.Arrays.asList(m_pIAPIids).indexOf(sku);
			if (i >= 0) m_pProducstState[i] = 1;
			SavePrefs();
		}
		IAPManager.PurchaseResponse(sku, 2);
	}

	private void SavePrefs() {
		SharedPreferences.Editor editor = m_MainActivity.getSharedPreferences(IAP_NOKIAX_PREFS, 0).edit();
		for (int i = 0; i < m_pIAPIids.length; i++)
			editor.putInt(m_pIAPIids[i], m_pProducstState[i]);
		editor.commit();
	}

	public String GetCurrency() {
		// Falls back to IAPManager's default until CheckProductsState stores a currency, which may
		// be empty.
		return m_szCurrency == null ? IAPManager.s_szDefaultCurrency : m_szCurrency;
	}
}
