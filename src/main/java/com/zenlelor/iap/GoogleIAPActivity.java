/*
 * Drives in-app purchases through BillingService and reports each outcome to IAPManager as an
 * integer code. Initialize must run first: it stores the activity, starts the service and builds
 * the inner BillingPurchaseObserver, whose callbacks turn purchase responses and state changes
 * into IAPManager calls. restoreDatabase either asks the service for a server restore, after which
 * onRestoreTransactionsResponse replays local states, or goes straight to
 * restoreLocalTransactions, which reads each product's last stored state through d. Both restore
 * paths share m_bWasForcedRestore under the class monitor, while lookups through d lock on
 * d.class. initProductInfos fills product texts from string resources and publishes them only if
 * every product is complete.
 */
package com.zenlelor.iap;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.a_2;
import com.android.vending.billing.d;
import com.android.vending.billing.e;
import com.android.vending.billing.g;

@Deprecated
public class GoogleIAPActivity {

	private static final String DEBUG_TAG = "GoogleIAPActivity";
	/**
	 * Created in Initialize and handed to the observer's superclass constructor; nothing else in
	 * this class reads it.
	 */
	Handler mHandler;
	BillingService mBillingService = null;
	int prID = 0;

	/**
	 * Set by Initialize from mBillingService.a() and overwritten whenever the observer's
	 * onBillingSupported fires.
	 */
	boolean m_bBillingSupported = false;

	// BILLING
	private boolean m_bWasForcedRestore = false;
	/**
	 * Activity context used for account lookup, string resources and every d instance; it is null
	 * before Initialize and after CleanUp.
	 */
	private Activity m_MainActivity = null;

	/**
	 * Kept so the same observer instance can be passed to both g.a and g.b by RegisterObserver and
	 * UnregisterObserver.
	 */
	e mBillingPurchaseObserver;

	public void Initialize(Activity activity) {

		if (AppConfig.isDebugEnabled()) {
			Log.d(DEBUG_TAG, "[GoogleIAPActivity] Initialize()");
		}

		// Must be assigned before the observer is built, because the BillingPurchaseObserver
		// constructor passes this field to its superclass.
		m_MainActivity = activity;

		mBillingService = new BillingService();
		mBillingService.a(m_MainActivity);
		mHandler = new Handler();
		mBillingPurchaseObserver = new BillingPurchaseObserver(mHandler);
		g.a(mBillingPurchaseObserver);

		// A false answer only logs; MakeRequestPurchase does not read m_bBillingSupported, so
		// purchase calls still go to the service.
		if (!mBillingService.a()) {
			Log.d(DEBUG_TAG, "Billing not supported");
		} else {
			m_bBillingSupported = true;
			if (AppConfig.isDebugEnabled()) {
				Log.d(DEBUG_TAG, "Billing IS supported");
			}
		}
	}

	public void RegisterObserver() {
		g.a(mBillingPurchaseObserver);
	}

	public void UnregisterObserver() {
		g.b(mBillingPurchaseObserver);
	}

	public void CleanUp() {
		// After this the activity reference is gone, so methods that build d instances, read
		// resources or query accounts need Initialize to run again first.
		mBillingService.c();
		m_MainActivity = null;
	}

	public void restoreDatabase(boolean forceServerSync) {
		// Serializes with onRestoreTransactionsResponse, which reads and clears
		// m_bWasForcedRestore under the same monitor and calls back into this method; Java
		// monitors are reentrant, so that nested call does not block.
		synchronized (GoogleIAPActivity.class) {
			// Tells onRestoreTransactionsResponse whether to replay local states after the server
			// answers; a later call with false overwrites it, so a pending server restore would
			// then finish without that replay.
			m_bWasForcedRestore = forceServerSync;
			if (AppConfig.isDebugEnabled()) {
				Log.d(DEBUG_TAG, "restoreDatabase(): Force server sync = "
						+ forceServerSync);
			}

			if (forceServerSync) {
				// restore from the server; local transactions are restored
				// once the server responds
				mBillingService.b();

				if (AppConfig.isDebugEnabled()) {
					Log.d(DEBUG_TAG, "restoring transactions");
				}
			} else {
				restoreLocalTransactions();
			}
		}
	}

	private boolean checkAccountsPresent() {
		AccountManager accmr = AccountManager.get(m_MainActivity);
		Account[] accts;
		accts = accmr.getAccountsByType("com.google");
		// True when at least one account of that type is registered; an empty array gives false.
		return (accts.length > 0);
	}

	public void MakeRequestPurchase(String productID, String orderID) {
		if (AppConfig.isDebugEnabled()) {
			Log.d(DEBUG_TAG,
					"[BILLING] >>>>> GoogleIAPActivity::MakeRequestPurchase() : sku = "
							+ productID + ", developerPayload = " + orderID);
		}

		try {

			// With no such account the purchase is answered at once with code 5 and the service is
			// never called.
			if (!checkAccountsPresent()) {

				IAPManager.PurchaseResponse(productID, 5);
			} else {
				// When the service rejects the request only a log line is written; no
				// PurchaseResponse is sent on this path.
				if (!mBillingService.a(productID, orderID)) {
					Log.d(DEBUG_TAG, "Requested ID is not valid");
				}
			}
		} catch (Exception e) {
			// Any exception from the account lookup or the service call is reported with the same
			// code 5 as a missing account.
			IAPManager.PurchaseResponse(productID, 5);

			if (AppConfig.isDebugEnabled()) {
				Log.d(DEBUG_TAG,
						"MakeRequestPurchase crashed! The phone doesn't have a google account attached to market");
			}

		}

	}

	public void restoreLocalTransactions() {

		if (AppConfig.isDebugEnabled()) {
			Log.d(DEBUG_TAG, "restoreLocalTransactions()");
		}

		// Each listed product is restored independently; an empty list sends no responses at all.
		String[] iapProductsList = IAPManager.getIAPList();
		for (int i = 0; i < iapProductsList.length; i++) {
			String productID = iapProductsList[i];
			restoreLocalTransaction(productID);
		}
	}

	public void restoreLocalTransaction(String productId) {

		if (AppConfig.isDebugEnabled()) {
			Log.d(DEBUG_TAG, "restoreLocalTransaction() : productId = "
					+ productId);
		}

		IAPManager.IAPProductData prod = IAPManager.getProductById(productId);
		// A product that IAPManager does not know (null) still goes on to the lookup; only known
		// products with isMaintained false are skipped.
		if ((prod != null) && (!prod.isMaintained)) {
			if (AppConfig.isDebugEnabled()) {
				Log.d(DEBUG_TAG, "Only maintained products can be restored");
			}
			return;
		}

		// Locks on d.class, as getOrderId does, so only one d instance is in use at a time across
		// these two methods.
		synchronized (d.class) {

			// look up the last purchase state stored in the local database
			d m_purchaseDatabaseHelper = new d(m_MainActivity);

			if (m_purchaseDatabaseHelper != null) {

				int lastPurchaseState = m_purchaseDatabaseHelper
						.a(productId);

				if (AppConfig.isDebugEnabled()) {
					Log.d(DEBUG_TAG,
							"restoreLocalTransaction() : productState = "
									+ lastPurchaseState);
				}

				// -1 from d.a marks a product with no stored state and is reported as code 6; a
				// stored state other than PURCHASED, CANCELED or REFUNDED sends nothing.
				if (lastPurchaseState != -1) {
					a_2.a_3 lastPurchaseState_enum = a_2.a_3
							.a(lastPurchaseState);
					if (lastPurchaseState_enum == a_2.a_3.PURCHASED) {

						// this item is purchased
						if (AppConfig.isDebugEnabled()) {
							Log.d(DEBUG_TAG,
									"restoreLocalTransaction() : PURCHASED");
						}

						// Code 2 matches what onPurchaseStateChange sends for PURCHASED, so a
						// restored purchase reaches IAPManager like a live one; only this path
						// also calls the native restore callback.
						IAPManager.PurchaseResponse(productId, 2);
						// if Native (cpp side), notify c++ about restore
						if (AppConfig.isNativeEnabled()) {
							IAPManager
									.nativeRestoreTransactionCallback(productId);
						}

					} else if (lastPurchaseState_enum == a_2.a_3.CANCELED
							|| lastPurchaseState_enum == a_2.a_3.REFUNDED) {

						if (AppConfig.isDebugEnabled()) {
							Log.d(DEBUG_TAG,
									"restoreLocalTransaction() : REFUNDED");
						}

						// CANCELED and REFUNDED both map to code 3, the same mapping
						// onPurchaseStateChange uses.
						IAPManager.PurchaseResponse(productId, 3);
					}
				} else {
					IAPManager.PurchaseResponse(productId, 6);
				}

				// Runs on every path inside this block, including the -1 case, once the state has
				// been reported.
				m_purchaseDatabaseHelper.a();
			}
		}
	}

	/**
	 * Reads a public static int field by name through reflection; any failure, such as a missing
	 * field or one that is not a static int, yields 0.
	 */
	private static int getResID(String variableName, Class<?> c) {
		int resID = 0;
		try {
			resID = c.getField(variableName).getInt(null);
		} catch (Exception e) {
			resID = 0;
		}
		return resID;
	}

	public void initProductInfos() {

		int resID = 0;

		boolean isIAPProductsOk = true;
		// Every array is sized to the product count; when all products are complete, counter
		// reaches exactly that size and the arrays are full.
		String skusArray[] = new String[IAPManager.getProducts().size()];
		String rids[] = new String[IAPManager.getProducts().size()];
		String titles[] = new String[IAPManager.getProducts().size()];
		String descriptions[] = new String[IAPManager.getProducts().size()];
		String prices[] = new String[IAPManager.getProducts().size()];

		int counter = 0;
		for (IAPManager.IAPProductData product : IAPManager.getProducts()) {
			// Resource names are reduced_id plus a suffix; a missing resource leaves the field as
			// it was, so a value set earlier still counts as present in the check below.
			resID = IAPManager.getIdentifier(product.reduced_id + "_title",
					"string");
			if (0 == resID) {
				if (!IAPManager.isNativeEnabled())
					Log.e(DEBUG_TAG, "String " + product.reduced_id
							+ "_title not found. Make sure you added strings_iap _products.xml in res/values folder");

			} else {
				product.title = m_MainActivity.getString(resID);
			}

			resID = IAPManager.getIdentifier(product.reduced_id
					+ "_description", "string");
			if (0 == resID) {
				if (!IAPManager.isNativeEnabled())
					Log.e(DEBUG_TAG, "String " + product.reduced_id
							+ "_description not found. Make sure you added strings_iap _products.xml in res/values folder");
			} else {
				product.description = m_MainActivity.getString(resID);
			}

			resID = IAPManager.getIdentifier(product.reduced_id + "_price",
					"string");

			if (0 == resID) {
				if (!IAPManager.isNativeEnabled())
					Log.e(DEBUG_TAG, "String " + product.reduced_id
							+ "_price not found. Make sure you added strings_iap _products.xml in res/values folder");
			} else {
				product.price = m_MainActivity.getString(resID);
			}

			// Once false the flag never returns to true: for products A, B, C where B has no
			// price, A is copied (counter 1), B sets the flag false, C is not copied, and nothing
			// is published.
			if (isIAPProductsOk && product.reduced_id != null
					&& product.id != null && product.title != null
					&& product.description != null && product.price != null) {
				isIAPProductsOk = true;
			} else {
				isIAPProductsOk = false;
			}

			if (isIAPProductsOk) {
				rids[counter] = product.reduced_id;
				skusArray[counter] = product.id;
				titles[counter] = product.title;
				descriptions[counter] = product.description;
				prices[counter] = product.price;
				counter++;
			}
		}

		if (isIAPProductsOk) {
			IAPManager.setAllIAPProductDetails(skusArray, rids, prices, titles,
					descriptions, " ", " ");
		} else {
			if (AppConfig.isDebugEnabled())
				Log.e(DEBUG_TAG, "IAP Products not set up properly");
		}

		if (AppConfig.isDebugEnabled()) {
			// Logs every product, including those never copied into the arrays.
			for (int i = 0; i < IAPManager.getProducts().size(); i++) {
				IAPManager.IAPProductData p = IAPManager.getProducts().get(i);
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].id=" + p.id);
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].reduces_is="
						+ p.reduced_id);
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].title=" + p.title);
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].descriptions="
						+ p.description);
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].price=" + p.price);
			}
		}
	}

	/**
	 * Looks up the order id stored in the purchase database for a product.
	 * 
	 * @param productID
	 * @return the order id, or null if none is stored
	 */
	public String getOrderId(String productID) {
		String orderId = null;
		// Shares the d.class lock with restoreLocalTransaction; the instance is made per call and
		// d.a() runs before the lock is released.
		synchronized (d.class) {
			d m_transactionHelper = new d(
					m_MainActivity);
			if (m_transactionHelper != null) {
				orderId = m_transactionHelper.b(productID);
				m_transactionHelper.a();
			}
		}
		return orderId;
	}

	/**
	 * Billing observer through which this application receives purchase
	 * request responses and purchase state changes.
	 */
	private class BillingPurchaseObserver extends e {

		public BillingPurchaseObserver(Handler handler) {
			// Reads the outer m_MainActivity, so the outer class must have set it before
			// constructing this observer, as Initialize does.
			super(m_MainActivity, handler);

			if (AppConfig.isDebugEnabled()) {
				Log.d(DEBUG_TAG, "BillingPurchaseObserver creation");
			}
		}

		/**
		 * Called when it is known whether billing is supported.
		 */
		@Override
		public void onBillingSupported(boolean supported) {
			if (AppConfig.isDebugEnabled()) {
				Log.d(DEBUG_TAG, "onBillingSupported() supported: " + supported);
			}
			// Overwrites the value Initialize took from mBillingService.a().
			m_bBillingSupported = supported;

		
		}

		/**
		 * Called whenever a purchase state change notice is received.
		 */
		@Override
		public void onPurchaseStateChange(a_2.a_3 purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {

			if (AppConfig.isDebugEnabled()) {
				Log.d(DEBUG_TAG,
						"[BILLING] >>>>> onPurchaseStateChange() purchaseState = "
								+ purchaseState + ", itemId = " + itemId
								+ ", quantity= " + quantity
								+ ", purchaseTime= " + purchaseTime
								+ ", developerPayload= " + developerPayload);
			}

			// quantity, purchaseTime and developerPayload are only logged; IAPManager gets itemId
			// and a code, and any other state sends nothing.
			if (purchaseState == a_2.a_3.PURCHASED) {

				if (AppConfig.isDebugEnabled()) {
					Log.d(DEBUG_TAG, "!!!!!!! PURCHASED");
				}

				IAPManager.PurchaseResponse(itemId, 2);

			} else if (purchaseState == a_2.a_3.REFUNDED
					|| purchaseState == a_2.a_3.CANCELED) {

				if (AppConfig.isDebugEnabled()) {
					Log.d(DEBUG_TAG, "!!!!!!! ---CANCEL----REFUNDED---- ");
				}

				IAPManager.PurchaseResponse(itemId, 3);
			}
		}

		/**
		 * Called when a restore transactions request completes.
		 */
		@Override
		public void onRestoreTransactionsResponse(BillingService.f request,
				a_2.b_2 responseCode) {

			synchronized (GoogleIAPActivity.class) {
				// On success a forced restore is followed by the local replay: the flag is
				// cleared, then restoreDatabase(false) runs restoreLocalTransactions on this
				// thread under the monitor already held; onRestoreSucceded follows in either case,
				// while a failure leaves the flag set.
				if (responseCode == a_2.b_2.RESULT_OK) {

					if (AppConfig.isDebugEnabled()) {
						Log.d(DEBUG_TAG,
								"onRestoreTransactionsResponse(): completed RestoreTransactions request");
					}

					// a forced server sync has completed; restore the local
					// transactions as well
					if (m_bWasForcedRestore) {
						m_bWasForcedRestore = false; // mark that no forced
														// restore required

						restoreDatabase(false);
					}

					IAPManager.onRestoreSucceded();

				} else {

					if (AppConfig.isDebugEnabled()) {
						Log.d(DEBUG_TAG,
								"onRestoreTransactionsResponse(): RestoreTransactions error: "
										+ responseCode);
					}

					IAPManager.onRestoreFailed();
				}
			}
		}

		/**
		 * Called when a purchase request completes.
		 */
		@Override
		public void onRequestPurchaseResponse(BillingService.e request,
				a_2.b_2 responseCode) {
			if (AppConfig.isDebugEnabled()) {
				Log.d(DEBUG_TAG, "onRequestPurchaseResponse(): "
						+ request.c + ": " + responseCode);
			}
			// RESULT_OK only logs; IAPManager hears about this item later only if
			// onPurchaseStateChange fires for it. USER_CANCELED maps to 0 and every other code to
			// 1, both keyed by request.c.
			if (responseCode == a_2.b_2.RESULT_OK) {
				if (AppConfig.isDebugEnabled()) {
					Log.d(DEBUG_TAG, "purchase was successfully sent to server");
				}
			} else if (responseCode == a_2.b_2.RESULT_USER_CANCELED) {
				if (AppConfig.isDebugEnabled()) {
					Log.d(DEBUG_TAG, "user canceled purchase");
				}

				IAPManager.PurchaseResponse(request.c, 0);
			} else {
				if (AppConfig.isDebugEnabled()) {
					Log.d(DEBUG_TAG, "purchase failed");
				}

				IAPManager.PurchaseResponse(request.c, 1);
			}

		}

	}

}
