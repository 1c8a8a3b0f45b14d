/*
 * Connects the app's in-app purchase layer (IAPManager) to Google Play billing through IabHelper,
 * and to license checking. Purchases start in MakeRequestPurchase and end in
 * mPurchaseFinishedListener, which consumes non-maintained products and reports a status code to
 * IAPManager. Restoring purchases and fetching prices each set up the helper asynchronously and
 * then query the store. The results go into per-product state and price arrays that share their
 * indexes with m_pIAPIids. Initialize must run first, because it stores the activity and the id
 * list; CleanUp disposes the helper. Owned counts are kept in shared preferences, keyed by product
 * id.
 */
package com.zenlelor.iap;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.LicenseCallback;
import com.google.android.vending.licensing.LicensePolicy;
import com.google.android.vending.licensing.LicenseVerifier;
import com.google.android.vending.licensing.Obfuscator;
import com.zenlelor.iap.Google_v3.IabHelper;
import com.zenlelor.iap.Google_v3.IabResult;
import com.zenlelor.iap.Google_v3.Inventory;
import com.zenlelor.iap.Google_v3.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class GoogleIAPActivity_v3 implements LicenseCallback 
{
    private static final String DEBUG_TAG = "GoogleIAPActivity_v3";
	/**
	 * Preferences file that holds one int per product id: the owned count that LoadPrefs reads and
	 * SavePrefs writes.
	 */
	private static final String IAP_GOOGLE_V3_PREFS = "IAP_GOOGLE_V3";		// the SharedPrefs we save to

	private boolean m_bIsApplicationLicensed = false;
	private LicenseVerifier mChecker;
	/**
	 * isApplicationInSandbox decrements this before each check, and dontAllow retries only while
	 * it is above zero. Starting at 2, this allows at most two license checks per sequence.
	 */
	private int m_nLicenseValidationAttempts = 2;  // the active number of retries before we can fail the license tests

	// used for saving and loading to shared prefs
	String[] m_pIAPPrices = null;										// the array of prices in format ie: 3.99
	/**
	 * Filled from IAPManager.getIAPList in Initialize; m_pProducstState and m_pIAPPrices use the
	 * same index for the same product.
	 */
	String[] m_pIAPIids = null;											// array of product ID's ie: com.company.jellyfish
	private String m_szCurrency = null;											// the global currency
	/**
	 * Owned count per product, parallel to m_pIAPIids. It is zeroed and then recounted on each
	 * successful inventory query.
	 */
	int[] m_pProducstState = null;	

    private static final byte[] SALT = new byte[] 
            { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
    
    // Listener that's called when a purchase flow finishes
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Runs on the handler after the flow that launchPurchaseFlow started returns through
        // onActivityResult. Each result branch ends in exactly one outcome for IAPManager: a
        // PurchaseResponse code, or a full restore.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            if (AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // Empty defaults, so the lookups and callbacks below receive a non-null id even when
            // no purchase object came back.
            String szProductIdentifier = new String("");
            String szOriginalJSON = new String("");

            if ( purchase != null )
            {
                szProductIdentifier = purchase.getSku();
                szOriginalJSON = purchase.getOriginalJson();
            }

            // Response 0 is the only branch that consumes the product and passes the receipt on.
            if (result.getResponse() == 0)
            {
                // Non-maintained products are consumed so they can be bought again; maintained
                // products stay owned in the store.
                IAPManager.IAPProductData data = IAPManager.getProductById(szProductIdentifier);

                if (data == null) {
                    if (AppConfig.isDebugEnabled())
                        Log.e(DEBUG_TAG, "consumeProduct: product not found " + szProductIdentifier);
                }
                else if (!data.isMaintained) {
                    consumeProduct(purchase);
                }
                else {
                    if (AppConfig.isDebugEnabled())
                        Log.w(DEBUG_TAG, "consumeProduct: product is maintained " + szProductIdentifier);
                }

                // pass the receipt to native code
                if(IAPManager.isNativeEnabled())
                    IAPManager.nativePurchaseReceiptCallback(szProductIdentifier,szOriginalJSON,purchase.getSignature());

                                                                
                IAPManager.PurchaseResponse( szProductIdentifier, 2 );
            }
            else if (result.getResponse() == -1005)
            {
                IAPManager.PurchaseResponse( szProductIdentifier, 0 );
            }
            else if (result.getResponse() == -1003)
            {
                IAPManager.PurchaseResponse( szProductIdentifier, 6 );
            }
            else if (result.getResponse() == 7)
            {
                // For response 7, the store inventory is queried again through RestorePurchases
                // instead of reporting a purchase code.
                RestorePurchases();
            }
            else
            {
                IAPManager.PurchaseResponse( szProductIdentifier, 1 );
            }
        }
    };

	// Private Members
	private Activity m_MainActivity = null;
	IabHelper mHelper = null;
	
	
	// Public Members
	Handler mHandler;           // used for the managed query callbacks
	
	//-----------------------------------------------------------------------------
	// Name:   	Initialize()
	// Purpose: Call this from your main activity.
	//-----------------------------------------------------------------------------
	public void Initialize( Activity MainActivity )
	{
        // Must run before any other method here, since most of them use m_MainActivity or
        // m_pIAPIids.
        if (AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "[" + DEBUG_TAG + "] Initialize()");

		m_MainActivity = MainActivity;

		// Created on the calling thread; it is passed to every IabHelper built later, so their
		// callbacks are delivered through it.
		mHandler = new Handler();
		m_pIAPIids				= IAPManager.getIAPList();		// we load up the products in Java
		
		if (m_pIAPIids == null)							// then the tables are not setup properly!
		{
			// With no product list, the market is switched off and LoadPrefs is skipped, so
			// m_pProducstState stays null.
			AppConfig.s_bDisableMarket = true;
		}
		else
		{
			// Load our saved data from prefs... this will update the registers if everything is fine...
			LoadPrefs();
		}
	}
	
	
	//-----------------------------------------------------------------------------
	// Name:   	CleanUp()
	// Purpose: Call this from your main activity.
	//-----------------------------------------------------------------------------
	public void CleanUp()
	{
		m_MainActivity = null;

        // very important:
        if (null != mHelper) {
            // Dispose must come before the field is cleared; the async listeners then find mHelper
            // null and stop.
            mHelper.dispose();
        }
        mHelper = null;

        mHandler = null;

		m_pIAPPrices = null;
		m_pIAPIids = null;
		m_pProducstState = null;
	}

	/**
	 * Reads each product's title, description and price from string resources named after its
	 * reduced_id. Every output array is sized to the full product list, but entries are filled
	 * only while all products so far are valid.
	 */
	public void initProductInfos() {
		String[] dynamicIDs = new String[IAPManager.getProducts().size()];
		String[] non_dynamicIDs = new String[IAPManager.getProducts().size()];
		String[] titles = new String[IAPManager.getProducts().size()];
		String[] descriptions = new String[IAPManager.getProducts().size()];
		String[] prices = new String[IAPManager.getProducts().size()];
		boolean isValid = true;
		int length = 0;
		for(IAPManager.IAPProductData p : IAPManager.getProducts()) {
			// getIdentifier returning 0 means no such resource; the field keeps whatever value it
			// already had.
			int id = IAPManager.getIdentifier(p.reduced_id + "_title", "string");
			if(id == 0) {
				if(!IAPManager.isNativeEnabled()) Log.e(DEBUG_TAG, "String " + p.reduced_id
						+ "_title not found. Make sure you added strings_iap "
						+ "_products.xml in res/values folder");
			}
			else {
				p.title = m_MainActivity.getString(id);
			}

			 id = IAPManager.getIdentifier(p.reduced_id + "_description", "string");
			 if(id == 0) {
				 if(!IAPManager.isNativeEnabled()) Log.e(DEBUG_TAG, "String " + p.reduced_id
							+ "_description not found. Make sure you added strings_iap "
							+ "_products.xml in res/values folder");
			} else {
				p.description = m_MainActivity.getString(id);
			}
			
			 id = IAPManager.getIdentifier(p.reduced_id + "_price", "string");
			 if(id == 0) {
				 if(!IAPManager.isNativeEnabled()) Log.e(DEBUG_TAG, "String " + p.reduced_id
							+ "_price not found. Make sure you added strings_iap "
							+ "_products.xml in res/values folder");
			} else {
				p.price = m_MainActivity.getString(id);
			}
			
			// isValid never becomes true again once it is false. Example: with three products
			// where the second lacks a price, length stays 1, the third is not copied, and
			// setAllIAPProductDetails is not called at all.
			isValid =  isValid && p.reduced_id != null && p.id != null && p.title != null
								&& p.description != null && p.price != null;
			if(isValid) {
				non_dynamicIDs[length] = p.reduced_id;
				dynamicIDs[length] = p.id;
				titles[length] = p.title;
				descriptions[length] = p.description;
				prices[length] = p.price;
				length++;
			}
			
		}
		// Reached only when every product was complete, so every array is full with no null gaps.
		if(isValid)  IAPManager.setAllIAPProductDetails(dynamicIDs, non_dynamicIDs, prices, titles, descriptions, " ", " ");
		else if(AppConfig.isDebugEnabled()) Log.e(DEBUG_TAG, "IAP Products not set up properly");
		
		if (AppConfig.isDebugEnabled())
		{
			for(int i = 0; i < IAPManager.getProducts().size(); i++) {
				IAPManager.IAPProductData p = IAPManager.getProducts().get(i);
				Log.v(DEBUG_TAG, "PRODUCTS["+i+"].id=" + p.id);
				Log.v(DEBUG_TAG, "PRODUCTS["+i+"].reduces_is=" + p.reduced_id);
				Log.v(DEBUG_TAG, "PRODUCTS["+i+"].title=" + p.title);
				Log.v(DEBUG_TAG, "PRODUCTS["+i+"].descriptions=" + p.description);
				Log.v(DEBUG_TAG, "PRODUCTS["+i+"].price=" + p.price);
			}
		}
	}

	
	//-----------------------------------------------------------------------------
	// Name:   	LoadPrefs()
	// Purpose: Loads the owned state of each product from the shared prefs.
	//-----------------------------------------------------------------------------
	public void LoadPrefs()
	{
		// Stays true when there are no preferences or no id list; the fallback below then zeroes
		// all states.
		boolean		bShouldInit = true;

		// Load our saved data from prefs... this will update the registers if everything is fine...
		SharedPreferences Prefs = m_MainActivity.getSharedPreferences(IAP_GOOGLE_V3_PREFS, 0);
		if (Prefs != null)
		{
			if (m_pIAPIids != null)
			{
				if (m_pProducstState == null)					// create our array if we need to
				{
					// The array is allocated once; a later LoadPrefs reuses it, which assumes the
					// id list has not changed length.
					m_pProducstState = new int[m_pIAPIids.length];
				}

				for (int i=0;i<m_pIAPIids.length;i++)
				{
					// A product that was never saved defaults to 0. Example: ids ["a","b"] with
					// only a=1 stored gives states [1,0].
					m_pProducstState[i] = Prefs.getInt(m_pIAPIids[i], 0);
                    Log.d(DEBUG_TAG, "LoadPrefs: m_pProducstState["+i+"] = " + m_pProducstState[i]);
				}

				bShouldInit = false;
			}
		}

		if (bShouldInit)
		{
			if (m_pProducstState == null)					// create our array if we need to
			{
				m_pProducstState = new int[m_pIAPIids.length];
			}

			for (int i=0;i<m_pIAPIids.length;i++)
			{
				m_pProducstState[i] = 0;
			}
		}

		if (AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "LoadPrefs: Loading IAP Purchase Data: bShouldInit = " + bShouldInit);
	}


	//-----------------------------------------------------------------------------
	// Name:   	SavePrefs()
	// Purpose: Saves the owned state of each product to the shared prefs.
	//-----------------------------------------------------------------------------
	public void SavePrefs()
	{
		if (AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "SavePrefs: Saving IAP Purchase data");

		SharedPreferences Prefs = m_MainActivity.getSharedPreferences(IAP_GOOGLE_V3_PREFS, 0);
		if (Prefs != null)
		{
			SharedPreferences.Editor editor = Prefs.edit();

			if (m_pIAPIids != null)
			{
				for (int i=0;i<m_pIAPIids.length;i++)
				{
					// Writes every product's count, including zeros, so products no longer owned
					// overwrite their earlier saved counts.
					editor.putInt(m_pIAPIids[i], m_pProducstState[i]);
				}
			}

			// commit writes synchronously, so the counts are stored before getPurchases' callback
			// returns.
			editor.commit();
		}

	}


	//-----------------------------------------------------------------------------
	// Name:   	RestorePurchases()
	// Purpose: 	Restores owned products; from the local state when offline,
	//				otherwise by querying the store inventory.
    // Return:  void
	//-----------------------------------------------------------------------------
    public void RestorePurchases()
    {
        // Offline, owned state comes only from the counts LoadPrefs loaded; the store is not
        // contacted.
        if (!IAPManager.isConnected())
        {
            RestorableProductsCallback();
        }
        else
        {
            // Without a Google account on the device, no helper is built and IAPManager is told
            // the restore failed.
            if (checkAccountsPresent()) {
                if (mHelper == null) {
					String szPublicKey = AppConfig.getSetting(AppConfig.Setting.ID.GOOGLE_PUBLIC_KEY);

					// The first restore builds and sets up the helper; later restores reuse it and
					// go straight to getPurchases.
					mHelper = new IabHelper(m_MainActivity, mHandler, szPublicKey);
					
					mHelper.enableDebugLogging(AppConfig.isDebugEnabled());
					
		        	mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
		        	{
		            public void onIabSetupFinished(IabResult result) 
		            {
		                if (AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "Setup finished.");
		
		    			// Have we been disposed of in the meantime? If so, quit.
		    			if (!result.isSuccess()) 
		    			{
		                    if (AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "Problem setting up in-app billing: " + result);
		                }
		    			else if (mHelper == null)
		    			{
		          			if (AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "mHelper has been disposed in the meantime.");
		    			} 
		    			else 
		    			{
		            		if (AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "connectToService successful.");
		        			
		            		// Inventory is queried only after setup succeeds; a failed setup only
		            		// logs, and no restore callback is sent.
		            		getPurchases();
		        		}
		            }

		          });
                }
                else {
                    getPurchases();
                }
            }
            else {
                IAPManager.onRestoreFailed();
            }
        }
    }
    
    //-----------------------------------------------------------------------------
    // Name: RestorableProductsCallback
    //-----------------------------------------------------------------------------
    public void RestorableProductsCallback() {
		// Both arrays must exist. If Initialize found no product list, or LoadPrefs did not run,
		// nothing is reported.
		if (m_pIAPIids == null || m_pProducstState == null) {
			if (AppConfig.isDebugEnabled()) Log.e(DEBUG_TAG, "GoogleIAPActivity_v3/ RestorableProductsCallback - Local Purchase Restore failed");
			return;
		}

		for (int i = 0; i < m_pIAPIids.length; i++) {
			IAPManager.IAPProductData data = IAPManager.getProductById(m_pIAPIids[i]);
			if (data == null) {
				if (AppConfig.isDebugEnabled())
					Log.w(DEBUG_TAG, "GoogleIAPActivity_v3/ RestorableProductsCallback - Could not get product for id: " + m_pIAPIids[i]);
				continue;
			}
			// Only maintained products are reported: 7 when the saved count is positive, otherwise
			// 3. Native code is also told about each owned one.
			if (data.isMaintained) {
				IAPManager.PurchaseResponse(m_pIAPIids[i], (m_pProducstState[i] > 0) ? 7 : 3);
				if (AppConfig.isNativeEnabled() && (m_pProducstState[i] > 0))
					IAPManager.nativeRestoreTransactionCallback(m_pIAPIids[i]);
			}
		}
	}
    
    public void getPurchases()
    {
    	// Needs mHelper already set up; it is called only from RestorePurchases after setup has
    	// finished.
    	mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() 
		{
    		// Listener that's called when we finish querying the items and subscriptions we own
	    	public void onQueryInventoryFinished(IabResult result, Inventory inv) 
			{
	    		Log.d(DEBUG_TAG, "getPurchases finished.");
				
    			// Have we been disposed of in the meantime? If so, quit.
    			if (mHelper == null)
    			{
          			Log.d(DEBUG_TAG, "mHelper has been disposed in the meantime.");
    			} 
    			else if (result.isFailure())
    			{
                    Log.d(DEBUG_TAG, "Failed to query inventory: " + result);
    			} 
    			else 
    			{
            		Log.d(DEBUG_TAG, "getPurchases was successful.");
            		
    		        // Counts are cleared before the purchases are counted, so products missing
    		        // from the inventory end up at 0 when they are saved.
    		        for (int i=0; i<m_pProducstState.length;i++)
    		        {
    		            m_pProducstState[i] = 0;
    		        }
            		
					List<Purchase> allPurchases = inv.getAllPurchases();
					for (int i = 0; i < allPurchases.size(); i++) {
						String purchaseID = allPurchases.get(i).getSku();
                        Log.d(DEBUG_TAG, "purchaseID = "+purchaseID);

						IAPManager.IAPProductData data = IAPManager.getProductById(purchaseID);

						if (data == null) {
							if (AppConfig.isDebugEnabled())
								Log.e(DEBUG_TAG, "consumeProduct: product not found " + purchaseID);
						}
						else if (!data.isMaintained) {
							// Consumable purchases still in the inventory are consumed here and
							// are not counted as owned.
							consumeProduct(allPurchases.get(i));
						}
						else {
							if (AppConfig.isDebugEnabled())
								Log.w(DEBUG_TAG, "consumeProduct: product is maintained " + purchaseID);

							// RestoreProduct reports the product and increments its count.
							RestoreProduct(purchaseID);
						}
					}

                    // Saved once after the whole inventory is processed, so the stored counts
                    // match this query.
                    SavePrefs();
				}
			}

		});
    }
    
    public void CheckProductsState()
    {
		// Builds a new helper on every call, replacing any existing one, then fetches prices once
		// setup succeeds.
		String szPublicKey = AppConfig.getSetting(AppConfig.Setting.ID.GOOGLE_PUBLIC_KEY);

		mHelper = new IabHelper(m_MainActivity, mHandler, szPublicKey);
		
		mHelper.enableDebugLogging(AppConfig.isDebugEnabled());
		
        try{
        	mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
        	{
            public void onIabSetupFinished(IabResult result) 
            {
                if (AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "Setup finished.");
 
                if (!result.isSuccess()) 
    			{
                    if (AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "Problem setting up in-app billing: " + result);
                }
    			else if (mHelper == null)
    			{
          			if (AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "mHelper has been disposed in the meantime.");
    			} 
    			else 
    			{
            		if (AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "connectToService successful.");
        			
            		getProductsDetails();
        		}
            }
        	});
        }
        catch(IllegalStateException exc)
        {
            exc.printStackTrace();
        	if(AppConfig.isNativeEnabled())
        	{
        		IAPManager.nativeCheckProductsStateFailedCallback(false);
        	}
        }
    }
    
    public void getProductsDetails()
    {
    	// Asks the store for details of every id in m_pIAPIids and fills m_pIAPPrices at the
    	// matching indexes.
    	mHelper.getProductsDetailsAsync(m_pIAPIids, new IabHelper.QueryInventoryFinishedListener() 
		{
    		// Listener that's called when we finish querying the product details
	    	public void onQueryInventoryFinished(IabResult result, Inventory inv) 
			{
	    		Log.d(DEBUG_TAG, "getProductsDetails finished.");
				
    			// Have we been disposed of in the meantime? If so, quit.
    			if (mHelper == null)
    			{
          			Log.d(DEBUG_TAG, "mHelper has been disposed in the meantime.");
    			} 
    			else
    			{
                    // With native enabled, response -1012 reports failure with false and returns.
                    // Without native it falls through to the generic failure check below.
                    if (result.getResponse() == -1012)
                    {
                    	Log.d(DEBUG_TAG, result.getMessage());
						
                    	if(AppConfig.isNativeEnabled())
                    	{
                    		IAPManager.nativeCheckProductsStateFailedCallback(false);
                    		return;
                    	}
                    }

                    if (result.isFailure())
    				{
                        Log.d(DEBUG_TAG, "Failed getProductsDetails: " + result);
						
                    	if(AppConfig.isNativeEnabled())
                    	{
                    		IAPManager.nativeCheckProductsStateFailedCallback(true);
                    	}
    				} 
    				else 
    				{
    					// Created once with empty strings, so products the store does not return
    					// keep an empty price, or their price from an earlier query.
    					if (m_pIAPPrices == null)
    					{
    						m_pIAPPrices  = new String[m_pIAPIids.length];
    						for (int i=0;i<m_pIAPPrices.length;i++)
    						{
    							m_pIAPPrices[i] = new String("");
    						}
    					}
						
    					String priceString = "";
    					for (int i=0;i<m_pIAPPrices.length;i++)
    					{
    						if(inv.getSkuDetails(m_pIAPIids[i]) != null)
							{
								String jsonDetails = inv.getSkuDetails(m_pIAPIids[i]).getJsonDetails();
								Log.d(DEBUG_TAG, "jsonDetails: " + jsonDetails);
								
								try {
									JSONObject jsonDetails_objects = new JSONObject(jsonDetails);
									if(jsonDetails_objects.has("price_amount_micros")) {
										String priceMicros = jsonDetails_objects.getString("price_amount_micros");
										
										// Micros are millionths of the currency unit: "2990000"
										// becomes 2.99, formatted as "2.99". String.format uses
										// the default locale, so the decimal separator can differ.
										float priceMicrosValue = (Float.parseFloat(priceMicros) / 1000000.0f) ;
										m_pIAPPrices[i] = String.format("%.2f", priceMicrosValue);
									}
									else {
										//fallback on inv.getSkuDetails(m_pIAPIids[i]).getPrice()
										m_pIAPPrices[i] = inv.getSkuDetails(m_pIAPIids[i]).getPrice();
									}
									
									//grab price currency, if it still not available
									if( priceString.length() == 0 && m_pIAPPrices[i] != null) {
										// Only the first product whose details include a currency
										// code sets priceString; later products do not change it.
										if(jsonDetails_objects.has("price_currency_code")) {
											priceString = jsonDetails_objects.getString("price_currency_code");
										}
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
									
									// If the JSON cannot be parsed, the store's formatted price
									// string is used as both the price and the currency value.
									m_pIAPPrices[i] = inv.getSkuDetails(m_pIAPIids[i]).getPrice();
									priceString = m_pIAPPrices[i];
								}

							}
    					}
                    	
                    	if(AppConfig.isNativeEnabled())
                    	{
    						// The currency goes first, then the prices, then the success signal,
    						// and finally the request to save them locally.
    						IAPManager.nativeSetCurrencyCallback(priceString);
    						IAPManager.nativeSetPricesCallback( m_pIAPPrices );
    						IAPManager.nativeCheckProductsStateSuccesCallback();
    						IAPManager.nativeSaveLocalPricesAndCurrency();
    		            }
    				}
    			}
			}
		});
    }

	public void MakeRequestPurchase(String szProductID, String szPayLoad ) 
	{
		if (AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "MakeRequestPurchase() : sku = " + szProductID + ", developerPayload = " + szPayLoad);
		try
		{
            if (!checkAccountsPresent()) {
                // Without a Google account, the purchase is reported with code 5 and no flow is
                // launched.
                IAPManager.PurchaseResponse(szProductID, 5);
            }
			else {
				// Request code 0; the result comes back through onActivityResult to
				// mPurchaseFinishedListener.
				mHelper.launchPurchaseFlow(m_MainActivity, szProductID, 0, mPurchaseFinishedListener, szPayLoad);
			}
		}
		catch (Exception e)
		{
			// Any exception while launching the flow is reported as a failed purchase with code 1.
			IAPManager.PurchaseResponse(szProductID, 1);
			if (AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "MakeRequestPurchase crashed!");
		}
	}
	
	//-----------------------------------------------------------------------------
	// Name:   	GetPricingInfo()
	// Purpose: Call this back to hand the pricing into the main game.
	//-----------------------------------------------------------------------------
	public void GetPricingInfo( )
	{
		if( m_pIAPPrices != null )
		{
			// Hands over only the prices; the second argument is passed as null.
			IAPManager.setIAPPricesAndApplicationDesc(m_pIAPPrices, null );
		}
		else if(AppConfig.isDebugEnabled())
			Log.i(DEBUG_TAG, "GetPricingInfo:  m_pIAPPrices is null");
		
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		if (mHelper != null) 
        {
			// Lets the helper finish a purchase flow that launchPurchaseFlow started; with no
			// helper the result is ignored.
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}
    
    final void consumeProduct(Purchase purchase)
    {
        Purchase finalPurchase = purchase;
        
    	// Asynchronous; on completion it only logs, and owned state does not change.
    	mHelper.consumeAsync(finalPurchase, new IabHelper.OnConsumeFinishedListener() 
		{
    		public void onConsumeFinished(Purchase purchase, IabResult result) 
			{
                Log.d(DEBUG_TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

    			// if we were disposed of in the meantime, quit.
    			if (mHelper == null)
    			{
    				return;
                }
                
    			if (result.isSuccess()) 
    			{
                    Log.d(DEBUG_TAG, "Consumption successful. Provisioning.");
                }
    			
    		}
		});
    }

	//-----------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Name: RestoreProduct
	//-----------------------------------------------------------------------------------------------------------------------------------------------------------------
	final void RestoreProduct( String szProductID )
	{
		// An empty id skips the lookup and only logs.
		if (!szProductID.isEmpty())
		{
            IAPManager.IAPProductData data = IAPManager.getProductById(szProductID);
            if (data == null || !data.isMaintained) {
                if (AppConfig.isDebugEnabled()) Log.i(DEBUG_TAG, "Unable to restore product " + szProductID);
            }
            else {
                // Reported as owned (7) before the count is increased; ids not in m_pIAPIids are
                // reported but not counted.
                IAPManager.PurchaseResponse(szProductID, 7);
                // otherwise keep track of all the owned products
                int nIndex = GetProductIndex(szProductID);

                if (nIndex >= 0 && nIndex < m_pProducstState.length) {
                    m_pProducstState[nIndex]++;
                }

                if (AppConfig.isDebugEnabled()) Log.i(DEBUG_TAG, "Restoring product " + szProductID);
            }
		}
        else {
            if (AppConfig.isDebugEnabled()) Log.i(DEBUG_TAG, "Unable to restore product " + szProductID);
        }
	}
	
    /**
     * Linear search for an exact, case-sensitive match in m_pIAPIids; returns -1 when the id is
     * missing.
     */
    private int GetProductIndex(String szReducedID)
    {
        int nIndex = -1;

        for (int i=0; i<m_pIAPIids.length;i++)
        {
            if (szReducedID.equals(m_pIAPIids[i]))
            {
                nIndex = i;
                break;
            }
        }

        return nIndex;
    }

    private boolean checkAccountsPresent() {
    	AccountManager accountManager = AccountManager.get( m_MainActivity );
    	// Counts only accounts of the Google type; any other accounts on the device do not count.
    	Account[] accounts = accountManager.getAccountsByType("com.google");
    	if ( accounts.length == 0 ) {
			return false;
    	}
    	else {
			return true;
		}
    }
    
    public String GetCurrency() 
    {
    	// Falls back to IAPManager's default when no currency has been stored in m_szCurrency.
    	return m_szCurrency == null ? IAPManager.s_szDefaultCurrency : m_szCurrency;
    }

	public void isApplicationInSandbox()
	{
		String rsaKey = AppConfig.getSetting(AppConfig.Setting.ID.GOOGLE_PUBLIC_KEY);
		if(rsaKey == null || m_MainActivity == null) {
            // With no public key or no activity, the app is reported as sandboxed (true) without
            // running a check.
            IAPManager.isApplicationInSandboxCallback(true);
			return;
		}
		
		// Decremented before each check. Trace: 2→1 on the first call; a RETRY in dontAllow leads
		// to 1→0 on the second call; a second RETRY finds 0 and reports true.
		m_nLicenseValidationAttempts--;
        String deviceId = Settings.Secure.getString(m_MainActivity.getContentResolver(),Settings.Secure.ANDROID_ID);

		try {
			mChecker = new LicenseVerifier(
					m_MainActivity,
					new LicensePolicy( m_MainActivity, new Obfuscator(SALT, m_MainActivity.getPackageName(), deviceId)),
					rsaKey
					);
			// Results arrive through allow, dontAllow or applicationError on this object.
			mChecker.checkAccess(this);
		}
		catch(NullPointerException exc){
			exc.printStackTrace();
		}
	}

	@Override
	public void allow(int policyReason) {
        // Only allow reports the app as not sandboxed; every other outcome reports true.
        IAPManager.isApplicationInSandboxCallback(false);
	}

	@Override
	public void applicationError(int errorCode) {
        IAPManager.isApplicationInSandboxCallback(true);
	}

	@Override
	public void dontAllow(int policyReason) {
		// if we received RETRY and we still have valid attempts, then attempt the check once more
		if(policyReason == 291 && m_nLicenseValidationAttempts > 0) {
			// 291 is the code the comment above calls RETRY. The retry goes back through
			// isApplicationInSandbox, which decrements the attempt count again.
			isApplicationInSandbox();
		}
		else
		{
            IAPManager.isApplicationInSandboxCallback(true);
		}
	}
}
