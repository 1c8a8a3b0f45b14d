/*
 * Drives Samsung in-app purchasing for a host Activity through SamsungIapHelper, running one
 * GetItems, Restore or Purchase request at a time and queueing the rest. executeIAPAction either
 * makes an action s_CurrentAction or appends it to the queue. startIAPCheck checks the IAP
 * package, and the flow then goes through the account activity result in onActivityResult, a
 * service bind, onSucceedInitIap, and finally the item-list, inbox or purchase callbacks. Finished
 * paths clear s_CurrentAction and, unless the queue was dropped, call checkRequestQueue. Ownership
 * of maintained products lives in m_pProducstState, parallel to m_pIAPIids and persisted in
 * SharedPreferences; Initialize must run first because it creates the helper, listeners and
 * arrays.
 */
package com.zenlelor.iap;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.zenlelor.iap.samsung.helper.SamsungIapHelper;
import com.zenlelor.iap.samsung.vo.ErrorVO;
import com.zenlelor.iap.samsung.vo.InBoxVO;
import com.zenlelor.iap.samsung.vo.ItemVO;
import com.zenlelor.iap.samsung.vo.PurchaseVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

/**
 * Implements the helper's four listener interfaces so init, item-list, inbox and purchase results
 * come back to this object; it is not an Activity itself and does all UI and resource work through
 * mainActivity.
 */
public class SamsungIAPActivity implements SamsungIapHelper.OnGetInboxListListener,
		SamsungIapHelper.OnGetItemListListener, SamsungIapHelper.OnInitIapListener,
		SamsungIapHelper.OnPurchaseFinishedListener {

	private static final String TAG = SamsungIAPActivity.class.getSimpleName();
	private final String DEBUG_TAG = SamsungIAPActivity.class.getSimpleName();
	private static final String IAP_SAMSUNG_PREFS = "IAP_SAMSUNG";
	private static final String IAP_ACTION_PARAM_KEY_ITEM_ID = "item.id";
	private static final String IAP_ACTION_PARAM_KEY_FORCE_IAP_INSTALL = "forceinstall";

	/**
	 * Static FIFO shared by every instance, holding actions that arrived while another was in
	 * flight; checkRequestQueue polls it from the head.
	 */
	private static Queue<IAPAction> s_IAPRequestQueue = new LinkedList<IAPAction>();
	/**
	 * The action in flight; null means idle, and executeIAPAction uses it to decide between
	 * running an action now and queueing it.
	 */
	static IAPAction s_CurrentAction = null;
	/**
	 * Host Activity used for preferences, string lookups and helper calls; Cleanup sets it back to
	 * null.
	 */
	static Activity mainActivity;
	
	/**
	 * Prices, names and descriptions start as empty strings in Initialize and are filled by
	 * sendProductInfoToApp at the index where the store item matched IAPManager.getProducts().
	 */
	private String[] m_pIAPPrices = null;
	private String[] m_pIAPProductNames = null;
	private String[] m_pIAPDesc = null;
	private String[] m_pIAPIids = null;
	private String m_pIAPCurrencyUnit = null;
	/**
	 * One entry per id in m_pIAPIids: 1 once the item is known to be owned, 0 otherwise; loadPrefs
	 * fills it and savePrefs writes it back.
	 */
	private int[] m_pProducstState = null;
	String mItemGroupId = null;
	private String mItemId = null;
	/**
	 * Static flag set when startIAPCheck launched installation of the IAP package; onResume checks
	 * it to restart the item and restore requests.
	 */
	private static boolean s_bWaitingForIapInstall = false;

	SamsungIapHelper mSamsungIapHelper = null;
	private ArrayList<ItemVO> mItemVOList = new ArrayList<ItemVO>();
	private ArrayList<InBoxVO> mInboxVOList = new ArrayList<InBoxVO>();

	/**
	 * Passed unchanged as the item-type argument of safeGetItemList.
	 */
	String mItemType = "10";

	/* 0 by default, 1 for development builds */
	private int mIapMode = 0;

	public SamsungIAPActivity() {
	}

	/**
	 * Must be called before any request; without a group id or an IAP list the helper is never
	 * created and IAP is switched off instead.
	 */
	public void Initialize(Activity activity) {
		if (AppConfig.isDebugEnabled()) {
			Log.d(TAG, "Initialize()");
		}
		
		mainActivity = activity;
		
		mItemGroupId = AppConfig.getSetting(AppConfig.Setting.ID.SAMSUNG_GROUPID);
		if (mItemGroupId != null) {
		
			if (AppConfig.s_bDevelopementBuild) {
				mIapMode = 1;
			}
			
			// A null list disables the market and leaves the helper unset, so the request methods
			// are not expected to be used afterwards.
			m_pIAPIids = IAPManager.getIAPList();
			if (m_pIAPIids == null) {
				AppConfig.s_bDisableMarket = true;
			} else {
				// loadPrefs runs after m_pIAPIids is set because it returns early on a null id
				// list and sizes m_pProducstState from it.
				loadPrefs();
				m_pIAPPrices = new String[m_pIAPIids.length];
				m_pIAPDesc = new String[m_pIAPIids.length];
				m_pIAPProductNames = new String[m_pIAPIids.length];

				for (int i = 0; i < m_pIAPIids.length; i++) {
					m_pIAPPrices[i] = "";
					m_pIAPDesc[i] = "";
					m_pIAPProductNames[i] = "";
				}
				// Registering this object on all four listener setters routes every asynchronous
				// helper result into the callbacks below.
				mSamsungIapHelper = SamsungIapHelper.getInstance(mainActivity,
						mIapMode);
				mSamsungIapHelper.setOnInitIapListener(this);
				mSamsungIapHelper.setOnGetItemListListener(this);
				mSamsungIapHelper.setOnGetInboxListListener(this);
				mSamsungIapHelper.setPurchaseFinishedListener(this);
			}
		} else {
			Log.e(TAG, "Setting not found for samsung group id.Disabling iap..");
			IAPManager.disableIAP();
		}
	}

	/**
	 * Starts at most one queued action; executeIAPAction re-queues it at the tail if
	 * s_CurrentAction is still set.
	 */
	public void checkRequestQueue() {
		if (s_IAPRequestQueue != null && !s_IAPRequestQueue.isEmpty()) {
			IAPAction action = s_IAPRequestQueue.poll();
			executeIAPAction(action);
		}
	}

	/**
	 * Runs the action when idle, otherwise queues it; GetItems and Restore go straight to
	 * startIAPCheck, while Purchase first checks for an item id, product state and existing
	 * ownership.
	 */
	public void executeIAPAction(IAPAction action) {
		// The force-install flag is optional and defaults to false; makeRequestPurchase and
		// RestorePurchases set it to true, while CheckProductsState and onResume send GetItems
		// without it.
		boolean forceInstall = action.getExtraParam(IAP_ACTION_PARAM_KEY_FORCE_IAP_INSTALL) != null ? (Boolean) action.getExtraParam(IAP_ACTION_PARAM_KEY_FORCE_IAP_INSTALL) : false;

		if (s_CurrentAction == null) {
			s_CurrentAction = action;
			switch (action.getType()) {
			case GetItems: {
				if (AppConfig.isDebugEnabled()) {
					Log.e(TAG, "Getting item list");
				}
				startIAPCheck(forceInstall);
			}
				break;
			case Restore: {
				if (AppConfig.isDebugEnabled()) {
					Log.e(TAG, "Getting purchase hystory");
				}
				startIAPCheck(forceInstall);
			}
				break;
			case Purchase: {
				if (action
						.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID) == null) {
					if (AppConfig.isDebugEnabled()) {
						Log.e(TAG, "Purchase item: Error: No item id");
					}
					checkRequestQueue();
					break;
				}
				mItemId = (String) action
						.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID);
				if (AppConfig.isDebugEnabled()) {
					Log.e(TAG, "Purchase item: " + mItemId);
				}

				// Without ids or loaded states the purchase cannot be checked, so it is answered
				// with code 2 for the item and the slot is freed for the next request.
				if (m_pIAPIids == null || m_pProducstState == null) {
					if (AppConfig.isDebugEnabled()) {
						Log.e(TAG,
								"m_pIAPIids || m_pProducstState null.Canceling purchase");
					}
					if (s_CurrentAction.getType() == IAPAction.Type.Purchase
							&& s_CurrentAction
									.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID) != null) {
						IAPManager
								.PurchaseResponse(
										(String) s_CurrentAction
												.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID),
										2
										);
					}
					s_CurrentAction = null;
					checkRequestQueue();
					break;
				}

				// Example: if the id sits at index 2, its product is maintained and
				// m_pProducstState[2] is 1, the owned dialog is shown and no purchase flow starts.
				IAPManager.IAPProductData product = IAPManager.getProductById(mItemId);
				boolean productOwned = product != null
						&& (product.isMaintained == true)
						&& m_pProducstState[getProductIndex(mItemId)] == 1;

				if (productOwned == false) {
					startIAPCheck(forceInstall);
				} else {
					if (AppConfig.isDebugEnabled()) {
						Log.w(TAG, "item " + mItemId
								+ "owned.Canceling purchase");
					}
					mSamsungIapHelper.showIapDialog(
							mainActivity,
							mainActivity.getString(IAPManager.getIdentifier(
									"in_app_purchase", "string")),
							mainActivity.getString(IAPManager.getIdentifier(
									"msg_item_owned", "string")), false, null);
					s_CurrentAction = null;
					checkRequestQueue();
				}
			}
				break;
			default:
				checkRequestQueue();
				break;
			}
		} else {
			s_IAPRequestQueue.add(action);
		}
	}

	/**
	 * Reads one int per product id key from the IAP_SAMSUNG file, defaulting to 0; an existing
	 * state array is reused and overwritten in place.
	 */
	public void loadPrefs() {
		if (AppConfig.isDebugEnabled()) {
			Log.d(TAG, "Loading IAP Purchase Data");
		}
		SharedPreferences prefs = mainActivity.getSharedPreferences(
				IAP_SAMSUNG_PREFS, 0);

		if (prefs == null || m_pIAPIids == null) {
			return;
		}
		if (m_pProducstState == null) {
			m_pProducstState = new int[m_pIAPIids.length];
		}
		for (int i = 0; i < m_pIAPIids.length; i++) {
			m_pProducstState[i] = prefs.getInt(m_pIAPIids[i], 0);
		}
	}

	/**
	 * Writes each state under its product id key; commit stores synchronously before returning.
	 */
	public void savePrefs() {
		if (AppConfig.isDebugEnabled()) {
			Log.d(TAG, "Savind IAP Purchase data");
		}
		SharedPreferences prefs = mainActivity.getSharedPreferences(
				IAP_SAMSUNG_PREFS, 0);

		if (prefs == null) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		if (m_pIAPIids != null) {
			for (int i = 0; i < m_pIAPIids.length; i++) {
				editor.putInt(m_pIAPIids[i], m_pProducstState[i]);
			}
		}

		editor.commit();
	}

	/**
	 * Linear, case-sensitive search; returns -1 when absent. Example: ids {"a","b"} and pid "b"
	 * give 1, and pid "B" gives -1.
	 */
	private int getProductIndex(String pid) {
		int index = -1;
		for (int i = 0; i < m_pIAPIids.length; i++) {
			if (pid.equals(m_pIAPIids[i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Only acts after a forced install; if the package is still missing or invalid nothing changes
	 * and the flag stays set, so the next resume checks again.
	 */
	void onResume() {
		if (s_bWaitingForIapInstall) {
			if (mainActivity != null && mSamsungIapHelper != null) {
				if (mSamsungIapHelper.isInstalledIapPackage(mainActivity)
						&& mSamsungIapHelper.isValidIapPackage(mainActivity)) {
					// The queue is replaced by a fresh GetItems then Restore, and s_CurrentAction
					// is cleared first so checkRequestQueue runs GetItems instead of re-queueing
					// it.
					s_IAPRequestQueue.clear();
					IAPAction getItemList = new IAPAction(
							IAPAction.Type.GetItems, null);
					IAPAction getInBoxList = new IAPAction(
							IAPAction.Type.Restore, null);
					s_IAPRequestQueue.add(getItemList);
					s_IAPRequestQueue.add(getInBoxList);
					s_CurrentAction = null;
					checkRequestQueue();
					// Cleared only after the package was confirmed, so a resume before
					// installation finishes keeps waiting.
					s_bWaitingForIapInstall = false;
				}
			} else {
				// Taken when the host Activity or helper is gone: a pending purchase is answered
				// with code 1 and all outstanding work is dropped.
				if (s_CurrentAction.getType() == IAPAction.Type.Purchase
						&& s_CurrentAction
								.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID) != null) {
					IAPManager
							.PurchaseResponse(
									(String) s_CurrentAction
											.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID),
									1
									);
				}
				s_CurrentAction = null;
				s_IAPRequestQueue.clear();
			}
		}
	}

	/**
	 * Offline path for reporting ownership from stored state: each maintained product is reported
	 * with 7 when its state is 1 and 3 otherwise. Example: states {1,0}, both maintained, give
	 * PurchaseResponse(id0, 7) and PurchaseResponse(id1, 3).
	 */
	public void checkProductsStateCallback() {
		if (m_pIAPIids != null && m_pProducstState != null) {
			for (int i = 0; i < m_pIAPIids.length; i++) {
				IAPManager.IAPProductData product = IAPManager
						.getProductById(m_pIAPIids[i]);

				if (product == null) {
					if (AppConfig.isDebugEnabled()) {
						Log.w(TAG,
								"checkProductsStateCallback - Could not get procuct for id: "
										+ m_pIAPIids[i]);
					}
				} else {
					if (product.isMaintained) {
						int purchaseState = m_pProducstState[i] == 1 ? 7 : 3;
						IAPManager.PurchaseResponse(
								m_pIAPIids[i], purchaseState);
					}
				}
			}
		} else {
			if (AppConfig.isDebugEnabled()) {
				Log.e(TAG,
						"checkProductsStateCallback - Local Purchase Restore failed");
			}
		}
	}

	/**
	 * Requests the store item list without forcing installation of the IAP package.
	 */
	public void CheckProductsState() {
		IAPAction iapAction = new IAPAction(IAPAction.Type.GetItems, null);
		executeIAPAction(iapAction);
	}

	/**
	 * Only runs when not connected; fills title, description and price from string resources named
	 * reduced_id plus "_title", "_description" and "_price", e.g. reduced_id "gems" looks up
	 * "gems_title".
	 */
	public void initProductInfos() {
		if (!IAPManager.isConnected()) {
			String[] IDs = new String[IAPManager.getProducts().size()];
			String[] reduced_IDs = new String[IAPManager.getProducts().size()];
			String[] titles = new String[IAPManager.getProducts().size()];
			String[] descriptions = new String[IAPManager.getProducts().size()];
			String[] prices = new String[IAPManager.getProducts().size()];

			boolean success = true;
			int arrayIndex = 0;
			int identifier = 0;
			for (IAPManager.IAPProductData data : IAPManager.getProducts()) {
				identifier = IAPManager.getIdentifier(data.reduced_id
						+ "_title", "string");
				if (identifier == 0) {
					if (!IAPManager.isNativeEnabled()) {
						android.util.Log.e(
								"SamsungIAPActivity",
								"String "
										+ data.reduced_id
										+ "_title not found. Make sure you added strings_iap _products.xml in res/values folder");
					}
				} else {
					data.title = mainActivity.getString(identifier);
				}

				identifier = IAPManager.getIdentifier(data.reduced_id
						+ "_description", "string");
				if (identifier == 0) {
					if (!IAPManager.isNativeEnabled()) {
						android.util.Log.e(
								"SamsungIAPActivity",
								"String "
										+ data.reduced_id
										+ "_description not found. Make sure you added strings_iap _products.xml in res/values folder");
					}
				} else {
					data.description = mainActivity.getString(identifier);
				}

				identifier = IAPManager.getIdentifier(data.reduced_id
						+ "_price", "string");
				if (identifier == 0) {
					if (!IAPManager.isNativeEnabled()) {
						android.util.Log.e(
								"SamsungIAPActivity",
								"String "
										+ data.reduced_id
										+ "_price not found. Make sure you added strings_iap _products.xml in res/values folder");
					}
				} else {
					data.price = mainActivity.getString(identifier);
				}

				// success is sticky: once any product lacks a field, later products are no longer
				// copied and setAllIAPProductDetails is skipped.
				success = success && data.reduced_id != null
						&& data.id != null && data.title != null
						&& data.description != null && data.price != null;

				if (success) {
					reduced_IDs[arrayIndex] = data.reduced_id;
					IDs[arrayIndex] = data.id;
					titles[arrayIndex] = data.title;
					descriptions[arrayIndex] = data.description;
					prices[arrayIndex++] = data.price;
				}
			}

			if (success) {
				IAPManager.setAllIAPProductDetails(IDs, reduced_IDs, prices,
						titles, descriptions, " ", " ");
			} else {
				if (AppConfig.isDebugEnabled()) {
					android.util.Log.e("SamsungIAPActivity",
							"IAP Products not set up properly");
				}
			}
			if (AppConfig.isDebugEnabled()) {
				for (int i = 0; i < IAPManager.getProducts().size(); i++) {
					IAPManager.IAPProductData data = IAPManager.getProducts().get(i);
					android.util.Log.v("SamsungIAPActivity", "PRODUCTS[" + i
							+ "].id=" + data.id);
					android.util.Log.v("SamsungIAPActivity", "PRODUCTS[" + i
							+ "].reduces_is=" + data.reduced_id);
					android.util.Log.v("SamsungIAPActivity", "PRODUCTS[" + i
							+ "].title=" + data.title);
					android.util.Log.v("SamsungIAPActivity", "PRODUCTS[" + i
							+ "].descriptions=" + data.description);
					android.util.Log.v("SamsungIAPActivity", "PRODUCTS[" + i
							+ "].price=" + data.price);
				}
			}
		}
	}

	/**
	 * Offline, ownership comes from stored state; online, a Restore is queued with forced
	 * installation.
	 */
	public void RestorePurchases() {
		if (!IAPManager.isConnected())
			checkProductsStateCallback();
		else {

			IAPAction iapAction = new IAPAction(IAPAction.Type.Restore, null);
			iapAction.putExtraParam(IAP_ACTION_PARAM_KEY_FORCE_IAP_INSTALL,
					true);
			executeIAPAction(iapAction);
		}
	}

	/**
	 * Queues a Purchase carrying the product id and the force-install flag; the outcome reaches
	 * IAPManager.PurchaseResponse.
	 */
	public void makeRequestPurchase(String productId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(IAP_ACTION_PARAM_KEY_ITEM_ID, productId);
		params.put(IAP_ACTION_PARAM_KEY_FORCE_IAP_INSTALL, true);
		IAPAction iapAction = new IAPAction(IAPAction.Type.Purchase, params);
		executeIAPAction(iapAction);
	}

	/**
	 * Hands over the price array as currently filled; entries stay empty strings until an item
	 * list has been received.
	 */
	public void getPricingInfo() {
		if (AppConfig.isDebugEnabled()) {
			Log.v(TAG, "getPricingInfo()");
		}
		IAPManager.setIAPPricesAndApplicationDesc(m_pIAPPrices, null);
	}

	/**
	 * Works on s_CurrentAction, so it is only called right after executeIAPAction has set it.
	 * GetItems binds the service directly, while Purchase and Restore first open the account
	 * activity, whose result comes back in onActivityResult under request code 2.
	 */
	private void startIAPCheck(boolean forceInstall) {
		if (s_CurrentAction == null) {
			if (AppConfig.isDebugEnabled()) {
				Log.e(TAG, "No action in iapcheck");
			}
		}

		if (true == mSamsungIapHelper.isInstalledIapPackage(mainActivity)) {
			if (true == mSamsungIapHelper.isValidIapPackage(mainActivity)) {
				switch (s_CurrentAction.getType()) {
				case GetItems: {
					getItemListService();
				}
					break;
				case Purchase:
				case Restore: {
					mSamsungIapHelper.showProgressDialog(mainActivity);
					mSamsungIapHelper.startAccountActivity(mainActivity);
				}
					break;
				default:
					Log.i(TAG, "ERROR! Samsung IAP. Current Request not set.");
					break;
				}
			} else {
				// An installed but invalid package ends the current action, answers a pending
				// purchase with code 1 and drops the whole queue.
				mSamsungIapHelper.showIapDialog(mainActivity,
						mainActivity.getString(IAPManager.getIdentifier(
								"in_app_purchase", "string")),
						mainActivity.getString(IAPManager.getIdentifier(
								"invalid_iap_package", "string")), false, null);
				if (s_CurrentAction.getType() == IAPAction.Type.Purchase
						&& s_CurrentAction
								.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID) != null) {
					IAPManager.PurchaseResponse(
							(String) s_CurrentAction
									.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID),
							1);
				}
				s_IAPRequestQueue.clear();
				s_CurrentAction = null;
				if (AppConfig.isDebugEnabled()) {
					Log.d(TAG, "Invalid IAP Package!!");
				}
			}
		} else {
			// With forced installation the install is started, a pending purchase is answered with
			// code 0, the queue is dropped, and onResume picks up once the package is present.
			if (forceInstall) {
				mSamsungIapHelper.installIapPackage(mainActivity);
				if (s_CurrentAction.getType() == IAPAction.Type.Purchase
						&& s_CurrentAction
								.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID) != null) {
					IAPManager
							.PurchaseResponse(
									(String) s_CurrentAction
											.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID),
									0);
				}
				s_IAPRequestQueue.clear();
				s_CurrentAction = null;
				s_bWaitingForIapInstall = true;
			} else {
				// Without forcing, the action is dropped quietly and the next queued one runs.
				s_CurrentAction = null;
				checkRequestQueue();
			}
		}
	}

	/**
	 * After a successful bind it asks for the items of mItemGroupId using the fixed arguments 1,
	 * 15 and mItemType; the answer arrives in onFinishedGetItemList, and a failed bind ends the
	 * action.
	 */
	public void getItemListService() {
		mSamsungIapHelper.bindIapService(new SamsungIapHelper.OnIapBindListener() {
			@Override
			public void onBindIapFinished(int resultCode) {
				// 0 means the service was bound
				if (resultCode == 0) {

					mSamsungIapHelper.safeGetItemList(mainActivity,
							mItemGroupId, 1, 15, mItemType);

				} else {
					mSamsungIapHelper.dismissProgressDialog();
					mSamsungIapHelper.showIapDialog(
							mainActivity,
							mainActivity.getString(IAPManager.getIdentifier(
									"in_app_purchase", "string")),
							mainActivity.getString(IAPManager.getIdentifier(
									"msg_iap_service_bind_failed", "string")),
							false, null);

					s_CurrentAction = null;
					checkRequestQueue();
				}
			}
		});
	}

	/**
	 * Used for Restore: after binding, safeInitIap leads to onSucceedInitIap, which starts the
	 * inbox query.
	 */
	public void getItemInboxListService() {
		mSamsungIapHelper.bindIapService(new SamsungIapHelper.OnIapBindListener() {
			@Override
			public void onBindIapFinished(int resultCode) {
				if (resultCode == 0) {

					mSamsungIapHelper.safeInitIap(mainActivity);

				} else {
					mSamsungIapHelper.dismissProgressDialog();
					mSamsungIapHelper.showIapDialog(
							mainActivity,
							mainActivity.getString(IAPManager.getIdentifier(
									"in_app_purchase", "string")),
							mainActivity.getString(IAPManager.getIdentifier(
									"msg_iap_service_bind_failed", "string")),
							false, null);
					s_CurrentAction = null;
					checkRequestQueue();
				}
			}
		});
	}

	/**
	 * Used for Purchase: after binding, safeInitIap leads to onSucceedInitIap, which starts the
	 * payment flow.
	 */
	public void bindIapService() {
		mSamsungIapHelper.bindIapService(new SamsungIapHelper.OnIapBindListener() {
			@Override
			public void onBindIapFinished(int resultCode) {
				if (resultCode == 0) {

					mSamsungIapHelper.safeInitIap(mainActivity);

				} else {
					mSamsungIapHelper.dismissProgressDialog();
					mSamsungIapHelper.showIapDialog(
							mainActivity,
							mainActivity.getString(IAPManager.getIdentifier(
									"in_app_purchase", "string")),
							mainActivity.getString(IAPManager.getIdentifier(
									"msg_iap_service_bind_failed", "string")),
							false, null);
					s_CurrentAction = null;
					checkRequestQueue();
				}
			}
		});
	}

	/**
	 * Continues the flow after the helper's activities return; request code 2 picks the next step
	 * by action type, and request code 1 turns the payment result into a verification or a
	 * PurchaseResponse.
	 */
	public void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		switch (requestCode) {

		// result of the account activity
		case 2:
			if (Activity.RESULT_OK == resultCode) {
				switch (s_CurrentAction.getType()) {
				case GetItems: {
					mSamsungIapHelper.safeInitIap(mainActivity);
				}
					return;
				case Purchase:
					bindIapService();
					return;
				case Restore:
					getItemInboxListService();
					return;
				default:
					Log.i(TAG, "Error! Current Request not set!");
					return;
				}
			}
			// Cancelling the account screen answers a pending purchase with code 0 and moves on to
			// the next queued request.
			if (Activity.RESULT_CANCELED == resultCode) {
				mSamsungIapHelper.dismissProgressDialog();
				if (s_CurrentAction.getType() == IAPAction.Type.Purchase) {
					IAPManager.PurchaseResponse(mItemId, 0);
				}
				s_CurrentAction = null;
				checkRequestQueue();
			}
			break;

		// result of the payment activity
		case 1:
			if (null != returnedIntent) {
				// Defaults to 1 so a result without extras can never take the success branch
				// below.
				int returnCode = 1;
				String errorString = "";
				Bundle extras = returnedIntent.getExtras();

				if (null != extras) {
					String thirdPartyName = extras
							.getString("THIRD_PARTY_NAME");
					int statusCode = extras
							.getInt("STATUS_CODE");
					String itemId = extras
							.getString("ITEM_ID");
					errorString = extras
							.getString("ERROR_STRING");

					if (AppConfig.isDebugEnabled()) {
						Log.i(TAG, "Extras is: " + extras.toString());
						Log.i(TAG, "3rdParty Name : " + thirdPartyName
								+ "\nItemId        : " + itemId
								+ "\nStatusCode    : " + statusCode
								+ "\nerrorString   : " + errorString);
					}

					// The store's STATUS_CODE decides success; only 0 leads to verification.
					returnCode = statusCode;
				} else {
					mSamsungIapHelper
							.showIapDialog(
									mainActivity,
									mainActivity.getString(IAPManager
											.getIdentifier(
													"dlg_title_payment_error",
													"string")),
									mainActivity
											.getString(IAPManager
													.getIdentifier(
															"msg_payment_was_not_processed_successfully",
															"string")), false,
									null);
					if (s_CurrentAction != null
							&& s_CurrentAction.getType() == IAPAction.Type.Purchase) {
						IAPManager
								.PurchaseResponse(mItemId, 1);
					}
					s_CurrentAction = null;
					checkRequestQueue();
				}

				// On success the RESULT_OBJECT string is parsed into a PurchaseVO and handed to
				// verifyPurchaseResult; the action stays in flight here until OnFinishedPurchase
				// clears it.
				if (Activity.RESULT_OK == resultCode) {
					if (returnCode == 0) {

						String resultObj = extras
								.getString("RESULT_OBJECT");
						PurchaseVO purchaseObj = new PurchaseVO(resultObj);
						mSamsungIapHelper.verifyPurchaseResult(mainActivity,
								purchaseObj);

					} else {
						mSamsungIapHelper
								.showIapDialog(
										mainActivity,
										mainActivity.getString(IAPManager
												.getIdentifier(
														"dlg_title_payment_error",
														"string")), errorString,
										false, null);
						if (s_CurrentAction.getType() == IAPAction.Type.Purchase) {
							IAPManager.PurchaseResponse(mItemId, 1);
						}
						s_CurrentAction = null;
						checkRequestQueue();
					}
				} else if (Activity.RESULT_CANCELED == resultCode) {
					if (s_CurrentAction.getType() == IAPAction.Type.Purchase) {
						IAPManager.PurchaseResponse(mItemId, 0);
					}
					s_CurrentAction = null;
					checkRequestQueue();
				}

			}
			break;

		default:
			break;
		}
	}

	/**
	 * Reached after safeInitIap. GetItems needs nothing more, Purchase opens the payment screen
	 * whose result returns under request code 1, and Restore queries the inbox for mItemGroupId.
	 */
	@Override
	public void onSucceedInitIap() {
		mSamsungIapHelper.dismissProgressDialog();
		if (AppConfig.isDebugEnabled()) {
			Log.d(TAG, "onSucceedInitIap with m_nCurrentAction.type = "
					+ s_CurrentAction.getType() + " & mItemGroupId = "
					+ mItemGroupId + " & mItemId = " + mItemId);
		}

		switch (s_CurrentAction.getType()) {
		case GetItems:
			break;
		case Purchase:
			mSamsungIapHelper.startPurchase(mainActivity,
					1, mItemGroupId, mItemId);
			break;
		case Restore:
			Date today = new Date();
			final String dateFormat = "yyyyMMdd";
			// The end period is today's date formatted as yyyyMMdd, paired with a fixed start
			// period string.
			String endPeriod = new SimpleDateFormat(dateFormat, Locale.getDefault()).format(today);
			String startPeriod = "20130101";
			mSamsungIapHelper.safeGetItemInboxTask(mainActivity, mItemGroupId,
					1, 15, startPeriod, endPeriod);
			break;
		default:
			Log.i(TAG, "Error! Current Request not set!");
			break;
		}
	}

	/**
	 * Counts as success only when isSucceed is true and the error code is 0; every outcome
	 * dismisses the progress dialog and frees the slot for the next request.
	 */
	@Override
	public void OnFinishedGetInboxList(boolean isSucceed, ErrorVO errVO,
			ArrayList<InBoxVO> list) {
		if (AppConfig.isDebugEnabled()) {
			Log.i(TAG, "getInboxList has finished successfully");
		}
		mSamsungIapHelper.dismissProgressDialog();
		if (true == isSucceed) {
			if (errVO.getErrorCode() == 0) {
				IAPManager.onRestoreSucceded();
				mInboxVOList.clear();
				mInboxVOList.addAll(list);
				// Ownership is recomputed and saved from the inbox before the next queued action
				// can run.
				sendPurchaseInfoToApp();
				s_CurrentAction = null;
				checkRequestQueue();
			} else {
				IAPManager.onRestoreFailed();
				mSamsungIapHelper
						.showIapDialog(
								mainActivity,
								mainActivity.getString(IAPManager
										.getIdentifier("in_app_purchase",
												"string")),
								mainActivity.getString(IAPManager
										.getIdentifier(
												"msg_failed_to_load_list_of_purchase",
												"string"))
										+ "\n\n"
										+ errVO.getErrorString(), false, null);
				s_CurrentAction = null;
				checkRequestQueue();
			}
		} else {
			IAPManager.onRestoreFailed();
			mSamsungIapHelper.showIapDialog(mainActivity, mainActivity
					.getString(IAPManager.getIdentifier("in_app_purchase",
							"string")), mainActivity.getString(IAPManager
					.getIdentifier(
							"msg_failed_to_load_list_of_purchase", "string")),
					false, null);
			s_CurrentAction = null;
			checkRequestQueue();
		}
	}

	/**
	 * On success the store items replace mItemVOList and are published through
	 * sendProductInfoToApp; on failure native code, when enabled, is told the check failed and an
	 * error dialog is shown.
	 */
	@Override
	public void onFinishedGetItemList(boolean isSucceed, ErrorVO errVO,
			ArrayList<ItemVO> list) {

		mSamsungIapHelper.dismissProgressDialog();
		if (true == isSucceed) {
			if (errVO.getErrorCode() == 0) {
				mItemVOList.clear();
				mItemVOList.addAll(list);
				sendProductInfoToApp();
				s_CurrentAction = null;
				checkRequestQueue();

			} else {
				if (AppConfig.isNativeEnabled()) {
					IAPManager.nativeCheckProductsStateFailedCallback(true);
				}
				mSamsungIapHelper
						.showIapDialog(
								mainActivity,
								mainActivity.getString(IAPManager
										.getIdentifier("in_app_purchase",
												"string")),
								mainActivity.getString(IAPManager
										.getIdentifier(
												"msg_failed_to_load_list_of_product",
												"string"))
										+ "\n\n"
										+ errVO.getErrorString(), false, null);
				s_CurrentAction = null;
				checkRequestQueue();
			}
		} else {
			mSamsungIapHelper
					.showIapDialog(
							mainActivity,
							mainActivity.getString(IAPManager.getIdentifier(
									"in_app_purchase", "string")),
							mainActivity.getString(IAPManager.getIdentifier(
									"msg_failed_to_load_list_of_product",
									"string")), false, null);
			s_CurrentAction = null;
			checkRequestQueue();
		}

	}

	/**
	 * Interface for receiving events about purchase result.
	 */

	@Override
	public void OnFinishedPurchase(boolean isSucceed, String itemID) {
		// The bounds check skips unknown ids, which give -1. A known id is stored as 1 on success
		// or 0 on failure and saved, and every call answers with code 2 or 1.
		int productIndex = getProductIndex(itemID);
		if (productIndex >= 0 && productIndex < m_pProducstState.length) {
			m_pProducstState[getProductIndex(itemID)] = isSucceed == true ? 1
					: 0;
			savePrefs();
		}
		IAPManager.PurchaseResponse(itemID, isSucceed == true ? 2 : 1);
		s_CurrentAction = null;
		checkRequestQueue();
	}

	/**
	 * Matches each store item to a local product by id, ignoring case. Any unmatched item stops
	 * the method before setAllIAPProductDetails, so a partial update is never published.
	 */
	private void sendProductInfoToApp() {

		// copy the store's item data into the local product list
		for (int i = 0; i < mItemVOList.size(); i++) {
			ItemVO itemVO = mItemVOList.get(i);
			if (itemVO != null) {
				IAPManager.IAPProductData product = null;
				int j;
				for (j = 0; j < IAPManager.getProducts().size(); j++) {
					if (IAPManager.getProducts().get(j).id
							.equalsIgnoreCase(itemVO.getItemId())) {
						product = IAPManager.getProducts().get(j);
						break;
					}
				}
				if (product == null) {
					Log.i(TAG, "Serious error in Samsung IAP! IAP Id's are not what we expected!");
					if (AppConfig.isNativeEnabled()) {
						IAPManager.nativeCheckProductsStateFailedCallback(true);
					}
					return;
				}

				// The currency comes from the first item seen with any unit and is kept for later
				// item lists.
				if (m_pIAPCurrencyUnit == null) {
					m_pIAPCurrencyUnit = itemVO.getCurrencyUnit();
				}
				product.description = itemVO.getItemDesc();
				product.price = itemVO.getItemPrice().toString();
				product.title = itemVO.getItemName();
				// j is the matching product's index in IAPManager.getProducts(), and it is also
				// used as the index into these arrays.
				m_pIAPPrices[j] = product.price;
				m_pIAPDesc[j] = product.description;
				m_pIAPProductNames[j] = product.title;
			}
		}

		// Publishes the whole price, name and description set, with the local ids taken from
		// IAPManager.
		IAPManager.setAllIAPProductDetails(m_pIAPIids,
				IAPManager.getIAPLocalIds(), m_pIAPPrices, m_pIAPProductNames,
				m_pIAPDesc, m_pIAPCurrencyUnit, null);

		if (AppConfig.isNativeEnabled()) {
			IAPManager.nativeSetCurrencyCallback(m_pIAPCurrencyUnit);
			IAPManager.nativeSetPricesCallback(m_pIAPPrices);
			IAPManager.nativeCheckProductsStateSuccesCallback();
			IAPManager.nativeSaveLocalPricesAndCurrency();
		}
	}

	/**
	 * Resets every state to 0, then marks a maintained product 1 when any inbox entry has its id,
	 * ignoring case, and reports 7 or 3. Example: maintained ids {"a","b"} with inbox {"A"} give
	 * states {1,0} and codes 7 then 3. Non-maintained products stay 0.
	 */
	private void sendPurchaseInfoToApp() {

		for (int i = 0; i < m_pProducstState.length; i++) {
			m_pProducstState[i] = 0;
		}
		for (int i = 0; i < IAPManager.getProducts().size(); i++) {
			IAPManager.IAPProductData currentProduct = IAPManager.getProducts().get(i);

			if (currentProduct.isMaintained) {
				boolean owned = false;
				for (int j = 0; j < mInboxVOList.size(); j++) {
					if (mInboxVOList.get(j).getItemId()
							.equalsIgnoreCase(currentProduct.id)) {
						owned = true;
						break;
					}
				}

				int productIndex = getProductIndex(currentProduct.id);
				if (productIndex >= 0 && productIndex < m_pProducstState.length) {
					m_pProducstState[productIndex] = owned ? 1 : 0;
				}

				int purchaseState = owned ? 7 : 3;
				IAPManager.PurchaseResponse(currentProduct.id, purchaseState);
			}
		}
		savePrefs();
	}

	/**
	 * Stops the helper's running task and drops the per-instance data and the Activity; the static
	 * queue and s_CurrentAction are left unchanged.
	 */
	public void Cleanup() {
		if (mSamsungIapHelper != null) {
			mSamsungIapHelper.stopRunningTask();
		}
		
		m_pProducstState = null;
		mainActivity = null;
		m_pIAPPrices = null;
		m_pIAPProductNames = null;
		m_pIAPDesc = null;
		m_pIAPIids = null;
		m_pIAPCurrencyUnit = null;
		mItemVOList.clear();
		mInboxVOList.clear();
		
		s_bWaitingForIapInstall = false;
	}

	/**
	 * Falls back to IAPManager's default currency until an item list has supplied a unit.
	 */
	public String GetCurrency() {
		return m_pIAPCurrencyUnit == null ? IAPManager.s_szDefaultCurrency : m_pIAPCurrencyUnit;
	}

	enum RequestType {
		RequestType_None, RequestType_PurchaseProduct, RequestType_GetAllItems, RequestType_GetPurchasedItems
	}
}
