/*
 * Connects a DatabaseService in-app purchase backend to IAPManager and keeps a purchase count per
 * product, saved in SharedPreferences. Initialize must run first: it creates the service with this
 * object as its listener, takes the product ids and loads saved counts. InitProductInfos then
 * fills product text from string resources and asks the server for purchasable items; that answer
 * sets the item list used for availability, pricing and currency. A purchase goes out as a numeric
 * id, and its callback maps the id back to a product name, reports the result, and bumps and saves
 * the count. restoreDatabase either replays the saved counts or has the server recount them; the
 * other listener callbacks only log.
 */
package com.zenlelor.iap;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.belmenex.json.AchievementList;
import com.belmenex.sdk.json.DatabaseService;
import com.belmenex.json.LeaderboardList;
import com.belmenex.json.ProductsResponse;

import java.io.InputStream;
import java.util.Vector;

/**
 * This file holds the BelmenexIAPActivity class.
 */
public class BelmenexIAPActivity implements DatabaseService.Listener {

	public BelmenexIAPActivity() {
	}

	/**
	 * Most other methods read m_MainActivity or m_databaseService, so this has to run before them;
	 * it also fixes the id list that the state array and the pref keys are built from.
	 */
	public void Initialize(Activity iMainActivity) {

		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG , "BelmenexIAPActivity/ Initialize()");

		m_MainActivity = iMainActivity;
		m_databaseService = new DatabaseService(m_MainActivity, this );

		m_pIAPIids = IAPManager.getIAPList();

		// With no id list, purchases are switched off through AppConfig and nothing is loaded, so
		// m_pProducstState stays null and checkProductsStateCallback reports a failed local
		// restore.
		if (m_pIAPIids == null) {
			AppConfig.s_bDisableMarket = true;
		} else {
			LoadPrefs();
		}
	}

	/**
	 * Drops the activity, service, price, id and state references, while the server item list and
	 * currency are kept; calls that use the activity or the service need Initialize again after
	 * this.
	 */
	public void CleanUp() {
		m_MainActivity = null;
		m_databaseService = null;

		m_pIAPPrices = null;
		m_pIAPIids = null;
		
		m_pProducstState = null;
	}

	/**
	 * For each product, string resources are looked up by suffix on reduced_id, e.g. reduced_id
	 * "gems" reads gems_title, gems_description and gems_price; a missing resource leaves that
	 * field as it was and is logged only when native mode is off.
	 */
	public void InitProductInfos() {

		// The arrays are sized to the full product list; when every product is complete,
		// productsOkCpt ends equal to that size, so every slot gets filled.
		String[] ids = new String[IAPManager.getProducts().size()];
		String[] reduced_ids = new String[IAPManager.getProducts().size()];
		String[] titles_ids = new String[IAPManager.getProducts().size()];
		String[] description_ids = new String[IAPManager.getProducts().size()];
		String[] prices_ids = new String[IAPManager.getProducts().size()];

		int productsOkCpt = 0;
		boolean allProductsOk = true;

		for (IAPManager.IAPProductData data : IAPManager.getProducts())
		{
			int title_identifier = IAPManager.getIdentifier(data.reduced_id + "_title", "string");
			if (title_identifier == 0) {
				if (!IAPManager.isNativeEnabled())
					Log.e(DEBUG_TAG, "String " + data.reduced_id + "_title not found. Make sure you added strings_iap _products.xml in res/values folder");
			} else {
				data.title = m_MainActivity.getString(title_identifier);
			}

			int desc_identifier = IAPManager.getIdentifier(data.reduced_id + "_description", "string");
			if (desc_identifier == 0) {
				if (!IAPManager.isNativeEnabled())
					Log.e(DEBUG_TAG, "String " + data.reduced_id + "_description not found. Make sure you added strings_iap _products.xml in res/values folder");
			} else {
				data.description = m_MainActivity.getString(desc_identifier);
			}

			int price_identifier = IAPManager.getIdentifier(data.reduced_id + "_price", "string");
			if (price_identifier == 0) {
				if (!IAPManager.isNativeEnabled())
					Log.e(DEBUG_TAG, "String " + data.reduced_id + "_price not found. Make sure you added strings_iap _products.xml in res/values folder");
			} else {
				data.price = m_MainActivity.getString(price_identifier);
			}

			// The flag is sticky: after the first incomplete product, no later product is copied
			// and nothing is handed on. With three products where the second lacks a price, only
			// the first is copied and the flag stays false.
			allProductsOk = allProductsOk && (data.reduced_id != null) && (data.id != null) && (data.title != null) && (data.description != null) && (data.price != null);

			if (allProductsOk) {
				reduced_ids[productsOkCpt] = data.reduced_id;
				ids[productsOkCpt] = data.id;
				titles_ids[productsOkCpt] = data.title;
				description_ids[productsOkCpt] = data.description;
				prices_ids[productsOkCpt++] = data.price;
			}
		}

		if(allProductsOk ) {
			// Details are pushed and the server item list is requested only when all products are
			// complete; the answer arrives in InAppPurchase_GetItemsForPurchase_Response.
			IAPManager.setAllIAPProductDetails(ids, reduced_ids, prices_ids, titles_ids, description_ids, " ", " ");
			m_databaseService.getItemsForPurchase( 0 );
		}
		else if( AppConfig.isDebugEnabled() ) {
			Log.e(DEBUG_TAG, "IAP Products not set up properly");
		}

		// Debug dump of every product, whether or not it was complete.
		if( AppConfig.isDebugEnabled() )
		{
			for(int i = 0 ; i < IAPManager.getProducts().size(); i++) {
				IAPManager.IAPProductData data = IAPManager.getProducts().get(i);

				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].id=" + data.id);
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].reduces_is=" + data.reduced_id);
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].title=" + data.title);
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].descriptions=" + data.description);
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].price=" + data.price);
			}
		}

	}

	/**
	 * Set by Initialize and cleared by CleanUp.
	 */
	private Activity	        m_MainActivity   = null;
	private DatabaseService     m_databaseService   = null;

	/**
	 * Holds the list of items available for purchase pulled down from the server
	 */
	private Vector<ProductsResponse.Product2> m_itemsList = null;

	/**
	 * Identifiers of the in app purchase products.
	 */
	private String[] m_pIAPIids  = null;
	/**
	 * Costs copied from the server items in server order by GetPricingInfo.
	 */
	private String[] m_pIAPPrices  = null;

	/**
	 * Runs parallel to m_pIAPIids: entry i counts the purchases of id i, and the count is saved
	 * under that id as the preference key.
	 */
	private int[]    m_pProducstState = null;

	private static final String DEBUG_TAG = "BelmenexIAPActivity";

	/**
	 * Name of the preferences file that holds the counts.
	 */
	private static final String IAP_BELMENEX_PREFS     = "IAP_BELMENEX";

	/**
	 * Separator between a product name and its numeric server id, used by GetProductID and
	 * GetProductName.
	 */
	private static final String ID_KEY                  = ".id";

	/**
	 * Taken from the first server item; null until the item list arrives.
	 */
	private String  m_szCurrency                 = null;

	/**
	 * Reports from the stored counts instead of the server: each maintained product gets status 2
	 * when its count is above zero and 3 otherwise, and owned ones also trigger the native restore
	 * callback in native mode. It serves as the fallback when offline or when a restore request
	 * fails.
	 */
	public void checkProductsStateCallback() {

		if( m_pIAPIids == null || m_pProducstState == null ) {
			if ( AppConfig.isDebugEnabled() )
				Log.e(DEBUG_TAG , "BelmenexIAPActivity/ checkProductsStateCallback - Local Purchase Restore failed");
			return;
		}

		// report the locally stored state of each maintained product
		for (int i=0; i < m_pIAPIids.length; ++i) {

			String identifier = m_pIAPIids[i];

			IAPManager.IAPProductData product = IAPManager.getProductById(identifier);
			if (product == null) {
				if ( AppConfig.isDebugEnabled() )
					Log.w(DEBUG_TAG , "BelmenexIAPActivity/ checkProductsStateCallback - Could not get product for id: "+ m_pIAPIids[i]);
				continue;
			}

			if (product.isMaintained) {
				IAPManager.PurchaseResponse(m_pIAPIids[i], (m_pProducstState[i] > 0)?2:3);
				if ( AppConfig.isNativeEnabled() && (m_pProducstState[i] > 0) ) {
					IAPManager.nativeRestoreTransactionCallback( m_pIAPIids[i] );
				}
			}
		}
	}

	/**
	 * Each id's count is read from the key equal to the id, with 0 for an id never saved, so a
	 * fresh install starts with every count at zero; an existing state array is reused.
	 */
	public void LoadPrefs() {
		SharedPreferences prefs = m_MainActivity.getSharedPreferences(IAP_BELMENEX_PREFS, 0);
		boolean bShouldInit = true;
		if (prefs != null) {

			if (m_pIAPIids != null) {
				bShouldInit = false;
				if (m_pProducstState == null) {
					m_pProducstState = new int[m_pIAPIids.length];
				}
				for (int i=0; i < m_pIAPIids.length; ++i) {
					m_pProducstState[i] = prefs.getInt(m_pIAPIids[i], 0);
					Log.d(DEBUG_TAG, "BelmenexIAPActivity/ m_pProducstState["+i+"] = "+m_pProducstState[i]);
				} // for
			} // if no m_pIAPIids
		}

		if (bShouldInit) {
			// no prefs, initialize the list
			if (m_pProducstState == null) {
				m_pProducstState = new int[m_pIAPIids.length];
			}
			for (int i=0; i < m_pIAPIids.length; ++i) {
				m_pProducstState[i] = 0; 
			} // for
		} // if should init

		if ( AppConfig.isDebugEnabled() ) {
			Log.d(DEBUG_TAG , "BelmenexIAPActivity/ Loading IAP Purchase Data: bShouldInit = "+bShouldInit);
		}
	}

	/**
	 * Writes every count under its id and commits synchronously; the state array must be at least
	 * as long as the id list.
	 */
	public void SavePrefs() {
		if ( AppConfig.isDebugEnabled() ) {
			Log.d(DEBUG_TAG , "BelmenexIAPActivity/ Savind IAP Purchase data");
		}
		SharedPreferences prefs = m_MainActivity.getSharedPreferences(IAP_BELMENEX_PREFS, 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			// m_pIAPIids could be null if no items are defined but
			// that should be ok too
			if (m_pIAPIids != null) {
				for (int i=0; i < m_pIAPIids.length; ++i) {
					// save a single purchase item state
					editor.putInt(m_pIAPIids[i], m_pProducstState[i]);
				}
			}

			editor.commit();
		}
	}

	/**
	 * Example: "com.game.id42" gives index 8, and 8 + 3 = 11 is below the length 13, so "42" is
	 * returned; a name ending in ".id" yields an empty string.
	 */
	public String GetProductID(String szProdName) {
		String szProductID = "";
		// Everything after .id is the product ID, returns an empty
		// string if a match isn't found.
		int iKeyIdx = szProdName.indexOf(ID_KEY, 0);
		if (iKeyIdx + ID_KEY.length() < szProdName.length()) {
			szProductID = szProdName.substring(iKeyIdx+ID_KEY.length());
		}
		return szProductID;
	}

	/**
	 * Matching uses contains, so the first product in list order whose id holds ".id" plus the
	 * given id anywhere wins.
	 */
	public String GetProductName( String szProdID )
	{
		String szProdName=""; 
		// Returns the first product name containing .id followed by the
		// product ID, or an empty string if a match isn't found.
		String szKey = new String(ID_KEY+szProdID);

		for (IAPManager.IAPProductData data : IAPManager.getProducts()) {
			if( data.id.contains(szKey) ) {
				szProdName = data.id;
				return szProdName;
			}
		}    
		return szProdName;
	}

	/**
	 * Exact, case-sensitive linear search over m_pIAPIids, which must be non-null; -1 means the
	 * name is not in the list.
	 */
	private int GetProductIndex(String szProdName) {
		int iProdIdx = -1;

		for (int i=0; i < m_pIAPIids.length; ++i) {
			if (szProdName.equals(m_pIAPIids[i])) {
				iProdIdx = i;
				break;
			}
		}

		return iProdIdx;
	}

	/**
	 * Does nothing before the server list arrives; an empty list sets the prices to null, and then
	 * nothing is pushed to IAPManager.
	 */
	public void GetPricingInfo() {
		if( m_itemsList != null ) {
			if ( m_itemsList.size() > 0 )
			{
				m_pIAPPrices = new String[ m_itemsList.size() ];
				for( int i=0; i < m_itemsList.size(); ++i ) {
					m_pIAPPrices[i] = m_itemsList.get(i).getCost();
				}
			}
			else {
				m_pIAPPrices = null;
			}

			if(m_pIAPPrices != null)
				IAPManager.setIAPPricesAndApplicationDesc(m_pIAPPrices, null);
		}
	}

	/**
	 * Falls back to the IAPManager default until an items response sets the currency.
	 */
	public String GetCurrency() {
		if( m_szCurrency == null ) {
			return IAPManager.s_szDefaultCurrency; 
		}
		else {
			return m_szCurrency;
		}
	}

	/**
	 * Compares case-insensitively against the server item ids, so "ABC" matches "abc"; returns
	 * false before the list arrives.
	 */
	public boolean IsProductAvailable( String szProdID ) {
		if( m_itemsList != null ) {
			boolean is_present = false;
			for(int i = 0; i < m_itemsList.size(); i++ ) {
				String itemID = m_itemsList.get(i).getId().toLowerCase();
				String szProductID = szProdID.toLowerCase();
				if( itemID.equals(szProductID) ) {
					is_present = true;
					break;
				}
			}

			if( is_present ) {
				return true;
			}
			else {
				return false;
			}
		}
		else
			return false;

	}

	/**
	 * The name is turned into its id, checked against the server list, then parsed to an int:
	 * "com.game.id42" becomes "42" and then 42. An unavailable product is reported at once with
	 * status 5, and an id that is not a number makes Integer.parseInt throw NumberFormatException.
	 */
	public void MakeRequestPurchase( String szProdName ) {
		String szProductID = GetProductID(szProdName);

		if ( AppConfig.isDebugEnabled() ) {
			Log.d(DEBUG_TAG , "BelmenexIAPActivity/ MakeRequestPurchase() : szProductName = " +
					szProdName + " szProductID = " + szProductID);
		}

		if( IsProductAvailable( szProductID ) == false ) {
			IAPManager.PurchaseResponse( szProdName, 5);
		}
		else {
			if ( AppConfig.isDebugEnabled() ) {
				Log.d(DEBUG_TAG , "BelmenexIAPActivity/ InAppPurchase_PurchaseItem() : " +
						szProductID);
			}
			int iProductionId = Integer.parseInt(szProductID);
			m_databaseService.purchaseItem(szProductID, iProductionId);
		}
	}

	@Override
	public void Game_LoadState_Response(InputStream inputStream, int arg1) {
		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG , "BelmenexIAPActivity/ Game_LoadState_Response");
	}

	@Override
	public void Game_SaveState_Response(int arg0) {
		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG , "BelmenexIAPActivity/ Game_SaveState_Response");
	}

	@Override
	public void Achievement_GetAllAchievements_Response( AchievementList arg0, int arg1) {
		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG , "BelmenexIAPActivity/ Achievement_GetAllAchievements_Response");
	}

	@Override
	public void Achievement_SetAchievementComplete_Response(int requestId) {
		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG , "BelmenexIAPActivity/ Achievement_SetAchievementComplete_Response");
	}

	@Override
	public void Analytics_GameEvent_Response(int arg0) {
		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG , "BelmenexIAPActivity/ Analytics_GameEvent_Response");
	}

	@Override
	public void LeaderBoard_GetNearest_Response(LeaderboardList arg0, int arg1) {
		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG , "BelmenexIAPActivity/ LeaderBoard_GetNearest_Response");
	}

	@Override
	public void LeaderBoard_GetRange_Response(LeaderboardList arg0, int arg1) {
		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG , "BelmenexIAPActivity/ LeaderBoard_GetRange_Response");
	}

	@Override
	public void LeaderBoard_GetTop50_Response(LeaderboardList arg0, int arg1) {
		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG , "BelmenexIAPActivity/ LeaderBoard_GetTop50_Response");
	}

	@Override
	public void LeaderBoard_SaveScore_Response(int arg0) {
		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG , "BelmenexIAPActivity/ LeaderBoard_SaveScore_Response");
	}

	public void DownloadFailed(String arg0, String arg1, String arg2) {
		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG , "BelmenexIAPActivity/ DownloadFailed");
	}

	public void DownloadProgress(String arg0, int arg1) {
		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG , "BelmenexIAPActivity/ DownloadProgress");
	}

	public void DownloadSuccess(String arg0, String arg1) {
		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG , "BelmenexIAPActivity/ DownloadSuccess");
	}

	/**
	 * The numeric id is mapped back to a name through GetProductName. Success needs both the flag
	 * and a match and reports status 2; anything else reports status 1, possibly with an empty
	 * name.
	 */
	@Override
	public void InAppPurchase_PurchaseItem_Response(boolean b, int iProductId) {
		//boolean b is indicating the request status, i.e true for success and false for failure

		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG , "BelmenexIAPActivity/ InAppPurchase_PurchaseItem_Response: "+ b + " for product "+ iProductId);

		String szProdName = GetProductName(String.valueOf(iProductId)); 
		boolean bOK = (b && !szProdName.isEmpty());
		if (bOK) {
			IAPManager.PurchaseResponse(szProdName, 2);
		} else {
			IAPManager.PurchaseResponse(szProdName, 1);
		}

		// update and save the I.A.P. state
		// as we've got a purchase item id already available
		int productIndex = GetProductIndex(szProdName);
		// The count grows only on success for a known index, and is saved right away so the stored
		// state matches what was reported.
		if (bOK && productIndex >= 0 &&  productIndex < m_pProducstState.length) {
			m_pProducstState[productIndex]++;
			SavePrefs();
		}
	}

	/**
	 * Replaces the item list on every answer; the list then drives availability, pricing and
	 * currency.
	 */
	@Override
	public void InAppPurchase_GetItemsForPurchase_Response(ProductsResponse productsResp, int arg1) {
		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG , "BelmenexIAPActivity/ InAppPurchase_GetItemsForPurchase_Response");

		m_itemsList = productsResp.getProducts();

		// An empty list keeps whatever currency was set before.
		if ( m_itemsList.size() > 0 ) {
			m_szCurrency = new String( m_itemsList.get(0).getCurrency() ); 
			Log.d(DEBUG_TAG,"BelmenexIAPActivity/ m_szCurrency  -> "+ m_szCurrency );
		}

		Log.d(DEBUG_TAG,"BelmenexIAPActivity/ m_itemsList.size() " +m_itemsList.size() );
		for(int i1=0; i1 < m_itemsList.size(); i1++ ) {
			if ( AppConfig.isDebugEnabled() ) {
				Log.d(DEBUG_TAG,"BelmenexIAPActivity/ at " +i1+ " -> "+ m_itemsList.get(i1).getName());
				Log.d(DEBUG_TAG,"BelmenexIAPActivity/ at " +i1+ " -> "+ m_itemsList.get(i1).getId());
				Log.d(DEBUG_TAG,"BelmenexIAPActivity/ at " +i1+ " -> "+ m_itemsList.get(i1).getCurrency());
			}
		}
	}

	@Override
	public void InAppPurchase_GetPurchasedItemURL_Response(String arg0, int arg1) {
		// unimplemented
		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG , "BelmenexIAPActivity/ InAppPurchase_GetPurchasedItemURL_Response");
	}

	/**
	 * Rebuilds the counts from the server's list of purchases. m_pProducstState must already
	 * exist, as LoadPrefs creates it.
	 */
	@Override
	public void InAppPurchase_GetPurchasedItems_Response( ProductsResponse productsResp, int arg1) {
		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG , "BelmenexIAPActivity/ InAppPurchase_GetPurchasedItems_Response");

		int szNbrOfProducts = m_pProducstState.length;  

		// We reset the items state to 0
		//  servers always return a list of all purchases
		for (int idx =0; idx < szNbrOfProducts; ++idx) {
			// Every count is zeroed first because the server sends the whole purchase history, so
			// counting on top of old values would double them.
			m_pProducstState[idx] = 0;
		}

		Vector<ProductsResponse.Product2> pProductVec = productsResp.getProducts();

		for( int iProductIdx=0; iProductIdx < pProductVec.size(); iProductIdx++ ) {

			String szProdName = GetProductName(pProductVec.get(iProductIdx).getId());

			if ( AppConfig.isDebugEnabled() ) {
				Log.d(DEBUG_TAG,"InAppPurchase_GetPurchasedItems_Response() at " +iProductIdx+ " name -> "+ pProductVec.get(iProductIdx).getName());
				Log.d(DEBUG_TAG,"InAppPurchase_GetPurchasedItems_Response() at " +iProductIdx+ " ID -> "+ pProductVec.get(iProductIdx).getId());
				Log.d(DEBUG_TAG,"InAppPurchase_GetPurchasedItems_Response() at " +iProductIdx+ " szProductName -> "+  szProdName );
			}
			// Only maintained products are counted; an id listed twice by the server gives a count
			// of 2.
			IAPManager.IAPProductData product = IAPManager.getProductById(szProdName);
			if ( product != null && product.isMaintained ) {
				int productIndex = GetProductIndex(szProdName);
				if (productIndex >= 0 && productIndex < m_pProducstState.length) {
					m_pProducstState[productIndex]++;
				}
			}
		}

		// we restore and update the local store
		// as we found previous purchases 
		SavePrefs();

		// report the updated state of each maintained product
		for (int i=0; i < szNbrOfProducts; ++i) {
			IAPManager.IAPProductData product = IAPManager.getProductById(m_pIAPIids[i]);
			if (product == null) {
				if ( AppConfig.isDebugEnabled() )
					Log.w(DEBUG_TAG , "InAppPurchase_GetPurchasedItems_Response() - Could not get product for id: "+ m_pIAPIids[i]);
				continue;
			}

			if (product.isMaintained) {
				if ( AppConfig.isDebugEnabled() )
					Log.d(DEBUG_TAG , "InAppPurchase_GetPurchasedItems_Response() send PurchaseResponse() for m_pIAPIids[i] = "+ m_pIAPIids[i] );
				// Same reporting as checkProductsStateCallback, but from the freshly rebuilt and
				// saved counts.
				IAPManager.PurchaseResponse(m_pIAPIids[i], (m_pProducstState[i] > 0)?2:3);
				if ( AppConfig.isNativeEnabled() && (m_pProducstState[i] > 0)  ) {
					IAPManager.nativeRestoreTransactionCallback( m_pIAPIids[i] );
				}
			}
		}
	}

	/**
	 * A failed restore falls back to the stored counts. A failed purchase is reported, with status
	 * 1 and an empty product name, only for a server_error whose message contains the payment
	 * text; any other failure is only logged.
	 */
	@Override
	public void DatabaseRequestFailed(DatabaseService.RequestType arg0, String arg1, String arg2, int arg3) { 
		// Log output so developper knows the failure type
		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG, "BelmenexIAPActivity/ DatabaseRequestFailed arg0 = " + arg0 + 
					", arg1 = " + arg1 + ", arg2 = " + arg2 + ", arg3 = " + arg3);
		// get information if this was a restore purchase request
		if (arg0 == DatabaseService.RequestType.InAppPurchase_GetPurchasedItems) {
			// fall back to the locally stored purchase state
			checkProductsStateCallback();
		} else if ( arg0 == DatabaseService.RequestType.InAppPurchase_PurchaseItem ) {
			// report a failed purchase when the payment was refused
			if (
				(arg1.equals(new String("server_error")))  
				&& ( arg2.contains(new String("payment can not be made")) )
			) {
				IAPManager.PurchaseResponse("", 1);
			}
		}
	}

	/**
	 * The lock on the class object lets only one thread at a time choose between the local replay
	 * and the server call; it covers that choice and the call, not any later server answer.
	 */
	public void restoreDatabase() {
		synchronized (BelmenexIAPActivity.class) {
			// query the database, or use the local state when offline
			if (!IAPManager.isConnected()) {
				checkProductsStateCallback();
			} else {
				m_databaseService.getPurchasedItems(0);
			}

			if ( AppConfig.isDebugEnabled() )
				Log.d(DEBUG_TAG, "restoring transactions");
		}
	}

}
