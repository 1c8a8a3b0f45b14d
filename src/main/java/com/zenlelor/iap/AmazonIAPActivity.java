package com.zenlelor.iap;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.device.iap.a_2;
import com.amazon.device.iap.b_2;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.d;
import com.amazon.device.iap.model.e;
import com.amazon.device.iap.model.f;
import com.amazon.device.iap.model.i;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

 /**
  * Product states kept in m_pProducstState and saved under FMK_PREFS are 0 (not owned or failed),
  * 1 (entitled) and 2 (consumable delivered). PurchaseResponse codes sent here are 1 for failure,
  * 2 for success and 3 for revoked or not owned.
  */
 public class AmazonIAPActivity extends Activity implements a_2
	{
		// Constants
		private static final String TAG = "Amazon-IAP";
		private static String FMK_AMAZON_PREFS =  "FMK_PREFS";
		
		private boolean 		m_bIsSandboxMode;
		
		// Available IAP items
		private static String[] m_pIAPIids = null;
		private String[] m_pIAPPrices = null;
		private String[] m_pIAPProductNames = null;
		private String[] m_pIAPDescriptions = null;

		/**
		 * This is indexed like m_pIAPIids and has the same length once loadPrefs has run.
		 */
		private int[] m_pProducstState = null;
		
		// Map of outstanding requests that is used when the purchase response is received.  The 
		// key of the map is the Amazon request ID and the value is the ID of the item that was
		// requested for purchase.  The request is simply inserted into the map when it is made.
		// No attempt to cleanup old requests is made.
		public Map<String, String> m_pAmazonRequestIds;

		// Id of the current Amazon user, also used as the name of that user's SharedPreferences.
		private String m_pCurrentAmazonUser;

		// The activity that the PurchasingObserver is associated with.
		private final Activity m_pMainActivity;

		// Constants
		private static final String OFFSET = "offset";
		private static final String START_DATE = "startDate";

		/*
		 * This class records the start and end date of a subscription period if one is 
		 * received during a subscription period query.  Only the subscription period with the 
		 * latest start date is remembered.
		 */
		class SubscriptionPeriod {
			private Date m_startDate;
			private Date m_endDate;

			public SubscriptionPeriod(Date startDate, Date endDate) {
				m_startDate = startDate;
				m_endDate = endDate;
			}

			public Date getStartDate() {
				return m_startDate;
			}

			public Date getEndDate() {
				return m_endDate;
			}
		}

		/**
		 * Initialize the Activity and the IAP data.
		 * 
		 * @param mainActivity
		 *            The activity used to access the SharedPreferences and the purchasing service.
		 */
		public AmazonIAPActivity(final Activity mainActivity) {

			m_pMainActivity = mainActivity;

			Initialize();
		}

		public void Initialize()
		{
			m_pAmazonRequestIds = new HashMap<String, String>();
			
			// Read IAP items ids list
			m_pIAPIids = IAPManager.getIAPList();
			
			// With no product list, the market is disabled and every item array stays null. Later
			// calls that walk m_pIAPIids need the list to be present.
			if(m_pIAPIids == null)
			{
				AppConfig.s_bDisableMarket = true;
				return;
			}
			// This loads the persisted product states before any response can update them. It also
			// allocates m_pProducstState.
			loadPrefs();
		
			// Setup item data
			m_pIAPPrices = new String[m_pIAPIids.length];
			m_pIAPProductNames = new String[m_pIAPIids.length];
			m_pIAPDescriptions = new String[m_pIAPIids.length];

			// Read once here. MakeRequestPurchase uses it to short-circuit purchases.
			m_bIsSandboxMode = b_2.a;
		}

		/**
		 * Called when a user data response is received.
		 * 
		 * @param response An object containing the user data response.
		 */
		@Override
		public void onUserDataResponse(final i response)
		{
			if (AppConfig.isDebugEnabled()) 
			{
				Log.v(TAG, "onGetUserIdResponse recieved: Response -" + response.toString());
				Log.v(TAG, "RequestId:" + response.a());
				Log.v(TAG, "IdRequestStatus:" + response.b());
			}

			// The response is handled on a background thread so the SDK callback returns at once.
			new GetUserIdAsyncTask().execute(response);
		}

		@Override
		public void onProductDataResponse(com.amazon.device.iap.model.b_2 itemDataResponse) 
		{
			if (AppConfig.isDebugEnabled()) 
			{
				Log.v(TAG, "onItemDataResponse recieved");
				Log.v(TAG, "ItemDataRequestStatus " + itemDataResponse.b());
				Log.v(TAG, "ItemDataRequestId " + itemDataResponse.a());
			}

			new ItemDataAsyncTask().execute(itemDataResponse);
		}

		@Override
		public void onPurchaseResponse(final d purchaseResponse)
		{
			if (AppConfig.isDebugEnabled()) 
			{
				Log.v(TAG, "onPurchaseResponse recieved");
				Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.d());
			}
			new PurchaseAsyncTask().execute(purchaseResponse);
		}

		@Override
		public void onPurchaseUpdatesResponse(final e response) 
		{
			if (AppConfig.isDebugEnabled()) 
			{
				Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + response);
				Log.v(TAG, "PurchaseUpdatesRequestStatus:" + response.c());
				Log.v(TAG, "RequestID:" + response.a());
			}
			new PurchaseUpdatesAsyncTask().execute(response);
		}

		/**
		 * Gets the SharedPreferences for looking up purchase data for the current
		 * Amazon user.
		 * 
		 * @return a SharedPreferences.
		 */
		private SharedPreferences getSharedPreferencesForCurrentUser() {
			return m_pMainActivity.getSharedPreferences(m_pCurrentAmazonUser, android.content.Context.MODE_PRIVATE);
		}

		/**
		 * Gets the editor for SharedPreferences for the current Amazon user.
		 * 
		 * @return the editor of the current user's SharedPreferences.
		 */
		private SharedPreferences.Editor getSharedPreferencesEditor() {
			return getSharedPreferencesForCurrentUser().edit();
		}

		public void MakeRequestPurchase(String sku) 
		{
			// In sandbox mode outside of development builds, the purchase is reported as failed.
			if(!AppConfig.s_bDevelopementBuild && m_bIsSandboxMode)
			{
				IAPManager.PurchaseResponse(sku, 1);
				// An unknown sku has index -1 and leaves every state untouched. The state change
				// here is not saved to preferences.
				if(getProductIndex(sku) != -1)
					m_pProducstState[getProductIndex(sku)] = 0;
				return;
			}
		
			// The request id is the map key that lets the purchase response be traced back to this
			// sku.
			String requestId = b_2.a(sku).toString();
			
			storeRequestId(requestId, sku);
		}

		public void RegisterObserver() 
		{
			b_2.a(m_pMainActivity, this);
		}

		public void UnregisterObserver() {
			
		}
		
		/*
		 * Retrieves the id of the current Amazon user.
		 */
		String getCurrentUser() {
			return m_pCurrentAmazonUser;
		}

		/*
		 * Sets the id of the current Amazon user.
		 */
		void setCurrentUser(String userId) {
			m_pCurrentAmazonUser = userId;
		}

		/*
		 * Store a request id and the sku that it represents in memory so that it can be retrieved
		 * when a purchase response is received.
		 */
		void storeRequestId(String requestId, String sku) {
			m_pAmazonRequestIds.put(requestId, sku);
		}

		/**
		 * Initiate a request to get an Amazon user ID from the SDK.
		 */
		void InitiateGetUserIdRequest() {
			b_2.a();
		}

		/**
		 * AsyncTask that handles the user data response of the Amazon user on the current
		 * device.
		 * 
		 */
		private class GetUserIdAsyncTask extends AsyncTask<i, Void, Boolean> {
			/**
			 * Gets the user ID and sets that on the activity.
			 */
			@Override
			protected Boolean doInBackground(i... params) {
				final i response = params[0];
				// If the response is successful, extract the user id from it and
				// set the current user to that id.
				if (response.b() == i.a_2.SUCCESSFUL) {
					final String userId = response.c().a(); 
					setCurrentUser(userId);
					return true;
				} else {
					if (AppConfig.isDebugEnabled()) 
						Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");	
					return false;
				}				
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				if (result)
				{
					// Once a user is known, purchase updates are requested, because
					// PurchaseUpdatesAsyncTask ignores responses while the user is null.
					b_2.a(true);
				}
			}
		}

		/**
		 * AsyncTask that handles the item data received from the Amazon Appstore.
		 *
		 */
		private class ItemDataAsyncTask extends AsyncTask<com.amazon.device.iap.model.b_2, Void, Void> 
		{				
			@Override
			protected Void doInBackground(com.amazon.device.iap.model.b_2... params) 
			{
				int readyItemCount = 0;
				final com.amazon.device.iap.model.b_2 itemDataResponse = params[0];
				// Check the response status
				switch (itemDataResponse.b()) 
				{
				
				case SUCCESSFUL:
				{
					final Map<String, com.amazon.device.iap.model.Product> itemData = itemDataResponse.c();
					// Check all skus are valid
					readyItemCount = 0;
					boolean isFound = false;
					for (final String key : itemData.keySet()) 
					{
						final com.amazon.device.iap.model.Product item = itemData.get(key);

						
						if (AppConfig.isDebugEnabled()) {
							Log.v(TAG, String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", item.e(),
									item.b(), item.a(), item.d(),
									item.c()));
						}

						// Store the data of the matching product
						
						isFound = false;
						// This relies on IAPManager.getProducts() being ordered like m_pIAPIids,
						// since the same index i is used for both. Each sku matches at most one
						// entry.
						for (int i = 0; i < m_pIAPIids.length && !isFound; i++) {
							if (item.a().equals(m_pIAPIids[i])) {
								m_pIAPPrices[i] = new String(item.d());
								m_pIAPProductNames[i] = new String(item.e());
								m_pIAPDescriptions[i] = new String(item.c());
								IAPManager.IAPProductData product = (IAPManager.IAPProductData) IAPManager.getProducts().get(i);
								product.title = item.e();
								product.description = item.c();
								product.price = item.d();
								++readyItemCount;
								isFound = true;
							}
						}
					}

					break;
				}
				
				case FAILED:
				case NOT_SUPPORTED:
				{
					// No data is available, so no product is ready.
					break;
				}
				
				} // end switch

				if (AppConfig.isDebugEnabled()) 
				{
					for (int i = 0; i < IAPManager.getProducts().size(); ++i) 
					{
						IAPManager.IAPProductData product = (IAPManager.IAPProductData) IAPManager.getProducts().get(i);
						Log.v(TAG, "PRODUCTS[" + i + "].id=" + product.id);
						Log.v(TAG, "PRODUCTS[" + i + "].reduces_is=" + product.reduced_id);
						Log.v(TAG, "PRODUCTS[" + i + "].title=" + product.title);
						Log.v(TAG, "PRODUCTS[" + i + "].descriptions=" + product.description);
						Log.v(TAG, "PRODUCTS[" + i + "].price=" + product.price);
					}
				}
				
				// Set Iap prices in the jni once every product has its data
				if(readyItemCount == m_pIAPIids.length)
				{
					IAPManager.setAllIAPProductDetails(m_pIAPIids, IAPManager.getIAPLocalIds(), m_pIAPPrices, m_pIAPProductNames, m_pIAPDescriptions, null,null);
				}else
				{
					if (AppConfig.isDebugEnabled())
						Log.e(TAG, "IAP Products not set up properly");
				}
				return null;
			}
		} // end AsyncTask class

		/**
		 * AsyncTask that handles a purchase response. The
		 * asynchronous task allows data to be written to the SharedPreferences
		 * on a background thread.
		 * 
		 */
		private class PurchaseAsyncTask extends
				AsyncTask<d, Void, Boolean> {
			/**
			 * Based on the purchase response status, updates the SharedPreferences of this activity
			 * to reflect the data associated with the response.
			 */
			@Override
			protected Boolean doInBackground(d... params) {
				final d purchaseResponse = params[0];
				final String currentUser = getCurrentUser();
				String requestId, sku;
				int index;

				// If the current Amazon user is null, the request was not done under
				// an Amazon user, so the purchase is reported as failed.
				if (currentUser == null) {
					requestId = purchaseResponse.a().toString();
					sku = m_pAmazonRequestIds.get(requestId);
					IAPManager.PurchaseResponse(sku, 1);
					return false;
				}

				// If an Amazon user is associated with the purchase response, and if the Amazon
				// user associated with the response does not match the current one, switch users.
				if (purchaseResponse != null
						&& purchaseResponse.b() != null
						&& purchaseResponse.b().a() != null
						&& !purchaseResponse.b().a().equals(
								currentUser)) {

					// Later preference reads and writes go to the file of the user named in the
					// response. Purchase updates are then fetched again for that user.
					setCurrentUser(purchaseResponse.b().a());
					b_2.a(true);
				}

				// The per-user file keeps purchase counts and flags, while FMK_PREFS, written by
				// savePrefs, keeps the product states.
				final SharedPreferences preferences = getSharedPreferencesForCurrentUser();
				final SharedPreferences.Editor editor = getSharedPreferencesEditor();
				// Updates the SharedPreferences based on the status of the purchase response and
				// the type of the purchased SKU.
				switch (purchaseResponse.d()) {
				case SUCCESSFUL:
					final com.amazon.device.iap.model.f receipt = purchaseResponse.c();
					int currVal;

					switch (receipt.c()) {
					case CONSUMABLE: 
						sku = receipt.b();

						// The count grows by one per consumable purchase. For example, a stored 2
						// becomes 3.
						currVal = preferences.getInt(sku, 0);
						editor.putInt(sku, currVal+1);
						IAPManager.PurchaseResponse(sku, 2);
						index = getProductIndex(sku);
						if(index != -1)
						{
							m_pProducstState[index] = 2;
							// State 2 is what checkProductsStateCallback skips as already
							// delivered.
							savePrefs();
						}
						break;
						
					case ENTITLED:
						sku = receipt.b();
						editor.putBoolean(sku, true);
						IAPManager.PurchaseResponse(sku, 2);
						index = getProductIndex(sku);
						if(index != -1)
						{
							m_pProducstState[index] = 1;
							savePrefs();
						}
						break;

					case SUBSCRIPTION:
						// Subscriptions are not expected here.
						assert(false);

						String subId = receipt.b();

						editor.putBoolean(subId, true);
						editor.putLong(START_DATE, new Date().getTime());

						break;
					}
					// Per-user edits from every SUCCESSFUL branch are written in one commit.
					editor.commit();
					return true;
				case ALREADY_PURCHASED:
					// The requested sku is already owned, so it is unlocked.
					requestId = purchaseResponse.a().toString();
					sku = m_pAmazonRequestIds.get(requestId);
					// The sku is found through the request id. If it is null, the entry is written
					// under a null key.
					editor.putBoolean(sku, true);
					editor.commit();
					IAPManager.PurchaseResponse(sku, 2);
					index = getProductIndex(sku);
					if(index != -1)
					{
						m_pProducstState[index] = 1;
						savePrefs();
						return true;
					}
					break;
				case INVALID_SKU:
					sku = m_pAmazonRequestIds.get(purchaseResponse.a().toString());
					
					IAPManager.PurchaseResponse(sku, 1);
					index = getProductIndex(sku);
					if(index != -1)
					{
						m_pProducstState[index] = 0;
						savePrefs();
						Log.v(TAG, "Invalid Sku for request " + sku );
						return false;
					}
					break;
				case FAILED:
					sku = m_pAmazonRequestIds.get(purchaseResponse.a().toString());

					IAPManager.PurchaseResponse(sku, 1);
					index = getProductIndex(sku);
					if(index != -1)
					{
						m_pProducstState[index] = 0;
						savePrefs();
						Log.v(TAG, "Failed purchase for request" + sku );
						return false; 
					}
					break;
				}
				// Reached for an unknown sku in the failure and already-purchased branches, so no
				// state is saved for it.
				return false;
			}
		}

		/**
		 * ASynchronous thread that extracts entitlement information from a
		 * purchase update response. The asyncrhonous task allows data to be
		 * written to SharedPreferences on a background thread.
		 * 
		 */
		private class PurchaseUpdatesAsyncTask extends
				AsyncTask<e, Void, Boolean> 
		{ 
			/**
			 * Fetches the receipts from the purchase update response and records
			 * them in the SharedPreferences for the current Amazon user.
			 */
			@Override
			protected Boolean doInBackground(e... params) {
				// Get the receipts from the response.
				final List<com.amazon.device.iap.model.f> receipts;
				
				e purchaseUpdatesResponse = params[0];
				
				final Boolean retVal;
				// One editor serves every write below. Each commit writes everything pending so
				// far.
				final SharedPreferences.Editor editor = getSharedPreferencesEditor();

				// If the current Amazon user is null, or if the user associated with the response
				// does not match the current Amazon user, then do nothing and abort.
				final String currentUser = getCurrentUser();

				if (currentUser == null) 
				{
					retVal = false;
				} 
				else 
				{
					// Receipts for a different user are skipped, so the wrong user's preferences
					// are never touched.
					if (!purchaseUpdatesResponse.b().a().equals(currentUser)) 
					{
						retVal =  false;
					}
					else
					{
						receipts = purchaseUpdatesResponse.d();

						for (final com.amazon.device.iap.model.f r : receipts) 
						{
							// Revoked receipts are handled in a first pass, regardless of the
							// response status, and are reported with code 3.
							if (r.g()) {
								if (AppConfig.isDebugEnabled()) 
								{
									Log.v(TAG, "Revoked Sku:" + r.b());
								}
							
								String sku = r.b();
								IAPManager.PurchaseResponse(sku, 3);
								int index = getProductIndex(sku);
								if(index != -1)
								{
									m_pProducstState[index] = 0;
									editor.putBoolean(sku, false);
									editor.commit();
								}
							}
						}

						
						// Parse the receipts 
						// to decide if an item is enabled or the subscription period (if applicable).
						List<SubscriptionPeriod> subsPeriodList = new LinkedList<SubscriptionPeriod>();
						SubscriptionPeriod latestSubsPeriod = null;
						
						String sku = null;
						
						switch(purchaseUpdatesResponse.c())
						{
						case SUCCESSFUL:
				
							// This second pass goes over every receipt again, including revoked
							// ones, and reports them with code 2.
							for (final com.amazon.device.iap.model.f r : receipts) 
							{

								sku = r.b();

								switch (r.c()) 
								{
								case CONSUMABLE:
									IAPManager.PurchaseResponse(sku, 2);
									int index = getProductIndex(sku);
									if(index != -1)
									{
										m_pProducstState[index] = 2;
										// A restored consumable is recorded with a count of 1, not
										// added to any earlier count.
										editor.putInt(sku, 1);
										editor.commit();
									}
									break;
								case ENTITLED:
									IAPManager.PurchaseResponse(sku, 2);
									index = getProductIndex(sku);
									if(index != -1)
									{
										m_pProducstState[index] = 1;
										editor.putBoolean(sku, true);
										editor.commit();
									}
									break;
								case SUBSCRIPTION: 
									// Subscriptions are not expected here.
									assert(false);
									
									SubscriptionPeriod subsPeriod = 
										new SubscriptionPeriod(r.d(), r.e());

									Date startDate = subsPeriod.getStartDate();
									// Only periods sharing the latest start date are kept. A later
									// start clears the list, and an equal start is added to it.
									if (latestSubsPeriod == null 
											|| startDate.after(latestSubsPeriod.getStartDate())) 
									{
										latestSubsPeriod = subsPeriod;
										subsPeriodList.clear();
										subsPeriodList.add(subsPeriod);
									} else if (startDate.equals(latestSubsPeriod.getStartDate())) {
										subsPeriodList.add(subsPeriod);
									}
									break;
								}
							}

							if (latestSubsPeriod != null) {
								// The subscription counts as active only when no kept period has
								// an end date.
								boolean subscriptionActive = true;
								for (SubscriptionPeriod subsPeriod : 
									subsPeriodList) 
								{
									if (subsPeriod.getEndDate() != null) {
										subscriptionActive = false;
										break;
									}										
								}
										
								// "sub" is written only when at least one subscription receipt was
								// seen.
								editor.putBoolean("sub", subscriptionActive);
								editor.commit();

							}
							
							retVal = true;
							break;
							
						case FAILED:
							retVal = false;
							break;
							
						default: 
						case NOT_SUPPORTED:
							retVal = false;
							break;
						}
					
					}
				}
				
				return retVal;
			}
		}

		/**
		 * Reports the stored state of every product that is not fulfilled and
		 * restores the maintained products.
		 */
		public void checkProductsStateCallback()
		{
			// Process all token states as if PURCHASE or FULLFILL calls had been issued
			for(int i = 0; i < m_pIAPIids.length; ++i)
			{
				// Delivered consumables (state 2) are not reported again. Entitled items report 2
				// and all others report 3.
				if(m_pProducstState[i]  != 2) //If product not fullfilled
				{
					if(AppConfig.isDebugEnabled())
					{
						Log.v("Amazon-IAP", "checkProductsStateCallback() : m_pProducstState["+i+"] = " +m_pProducstState[i]);
					}
					IAPManager.PurchaseResponse(m_pIAPIids[i],(m_pProducstState[i]== 1)?2:3);
					
					//If it is valid and has to be set to maintained.
					if(AppConfig.isNativeEnabled())
					{
						// Only entitled products flagged as maintained are restored through the
						// native callback.
						if(m_pProducstState[i] == 1)
						{
							IAPManager.IAPProductData product = IAPManager.getProductById(m_pIAPIids[i]);
							if(product!= null && product.isMaintained)
								IAPManager.nativeRestoreTransactionCallback(m_pIAPIids[i]);
						}
					}
				}
			}
		}

		/**
		 * Passes the known item prices to the IAPManager.
		 */
		public void getPricingInfo() {			
		
			if (AppConfig.isDebugEnabled()) {
				Log.v(TAG, "getPricingInfo()");
			}
			IAPManager.setIAPPricesAndApplicationDesc(m_pIAPPrices, null);
		}
		
		public void initProductInfos() {
			if (AppConfig.isDebugEnabled()) {
				Log.v(TAG, "initProductInfos()");
			}
			// Set the SKUs being queried
			Set<String> skus = new HashSet<String>();
			// Duplicate ids collapse in the set, so each sku is queried once.
			for (int i = 0; i < m_pIAPIids.length; i++) 
			{
				skus.add(m_pIAPIids[i]);
			}

			// Get information about the referenced SKUs
			b_2.a(skus);
		}
		
		/**
		 * Returns the position of the sku in m_pIAPIids, or -1 for a null or unknown sku.
		 */
		private int getProductIndex(String productIid)
		{
			int index = -1;
			
			if(productIid != null)
			{
				for (int i = 0; i < m_pIAPIids.length; ++i) 
				{
					if (productIid.equals(m_pIAPIids[i])) {
						index = i;
						break;
					}
				} // end for each product
			}
			return index;
		}
		
		public void loadPrefs()
		{
			SharedPreferences pref = m_pMainActivity.getSharedPreferences(FMK_AMAZON_PREFS, android.content.Context.MODE_PRIVATE);
			
			if(pref != null && m_pIAPIids != null) //If there is some preference in the save file
			{
				int nIapCount = m_pIAPIids.length;
				// The array is allocated only once, so a later reload keeps its length.
				if(m_pProducstState == null)
					m_pProducstState = new int[nIapCount];
				
				for(int i = 0; i < nIapCount; ++i)
					m_pProducstState[i] = pref.getInt(m_pIAPIids[i], 0);
			}
		}
		
		public void savePrefs()
		{
			SharedPreferences pref = m_pMainActivity.getSharedPreferences(FMK_AMAZON_PREFS, android.content.Context.MODE_PRIVATE);
			
			if(pref!= null)
			{
				SharedPreferences.Editor editor = pref.edit();
				
				if(m_pIAPIids != null)
				{
					for(int i = 0; i < m_pIAPIids.length; ++i)
					{
						// The whole state array is written each time, keyed by sku. The array must
						// be as long as m_pIAPIids.
						editor.putInt(m_pIAPIids[i], m_pProducstState[i]);
					}
				}
				
				editor.commit();
			}
		}
	} //End Class
