/*
 * Runs in-app purchasing for one store at a time: AppConfig.s_iapType picks which of the static
 * store wrapper objects is created, and each public call is routed to that wrapper. Startup takes
 * one of two paths. Init loads PRODUCTS from the packaged iap_products resource or its serialized
 * copy and builds the wrapper at once. InitFromNative asks native code to drive SetupAppConfig,
 * SetupProducts and SetupProductsDetails in turn. Both paths end by fetching product info and
 * restoring purchases. Store results come back through PurchaseResponse and the other callbacks,
 * which reach native code when native mode is on, an optional ResponseDelegate, and system
 * dialogs; onCreate must run first because nearly every method uses mainActivity.
 */
package com.zenlelor.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IAPManager {

	/* ********* IAP Activity(ies) ********** */
	private static GoogleIAPActivity s_GoogleIAPActivity = null;
	/**
	 * The setup paths assign only the wrapper that matches AppConfig.s_iapType (and, for GOOGLE,
	 * the v2 flag); every other wrapper field stays null.
	 */
	private static GoogleIAPActivity_v3 s_GoogleIAPActivity_v3 = null;
	private static AmazonIAPActivity s_AmazonIAPActivity = null;
	private static SamsungIAPActivity s_SamsungIAPActivity = null;
	private static BelmenexIAPActivity s_BelmenexIAPActivity = null;
	private static NokiaxIAPActivity s_NokiaxIAPActivity = null;
	/* ************************************** */

	public static boolean s_bInitialised = false; // true when IapManager has been initialised.
	
	/* ********* COMMUNICATION RETURN CODES ********* */
	public static final int CBPURCHASE_USERCANCELLED = 0;
	/**
	 * PurchaseResponse treats FAILED, NO_ACCOUNT_SET and NOT_BOUGHT as one failure case and shows
	 * the same failure dialog for USERCANCELLED. It handles PURCHASED as success and RESTORED
	 * separately, while REFUNDED, MRC_DEMO and NO_CONNECTION only reach native code through other
	 * paths or the delegate.
	 */
	public static final int CBPURCHASE_FAILED = 1;
	public static final int CBPURCHASE_PURCHASED = 2;
	public static final int CBPURCHASE_REFUNDED = 3;
	public static final int CBPURCHASE_MRC_DEMO = 4;
	public static final int CBPURCHASE_NO_ACCOUNT_SET = 5;
	public static final int CBPURCHASE_NOT_BOUGHT = 6;
	public static final int CBPURCHASE_RESTORED = 7;
	/**
	 * When RequestProduct finds no network it sends this code to native code, while the delegate
	 * receives CBPURCHASE_FAILED for the same event.
	 */
	public static final int CBPURCHASE_NO_CONNECTION = 8;
	/* ********************************************** */

	
	
	// Shared preferences keys
	public static final String SP_KEY_VERSION_CODE = "namco_iap_version_code";



	/* ********* XML FILE TAGS IDS ********* */
	private static final String PRODUCTS_XML_PRODUCT_TAG = "product";
	/**
	 * InitProductList matches the product tag name ignoring case, but these attribute names must
	 * match exactly, including the case of localId.
	 */
	private static final String PRODUCTS_XML_ID_ATTR = "id";
	private static final String PRODUCTS_XML_LOCAL_ID_ATTR = "localId";
	/**
	 * The only accepted values are "maintained" and "nonmaintained"; any other value leaves the
	 * parsed type unset.
	 */
	private static final String	PRODUCTS_XML_TYPE_ATTR = "type";
	/* ****************************** */

	static Activity mainActivity;	// MAIN ACTIVITY REFERENCE

	private static final String libVersion = "2.2.3";	// IAP LIBRARY VERSION

	/**
	 * GetMarketCurrency returns this on the deprecated v2 GOOGLE path and for store types that
	 * none of its branches handle.
	 */
	static public String s_szDefaultCurrency = "";  // Currency to set when it can't be retrieved,
													// so a localised price is still shown of the content to buy

    private static String s_lastProductId = null;
    /**
     * Set only by onCreate when native mode is on, from the activity's files directory, and read
     * by GetFilesDirInternalPath.
     */
    private static String s_InternalDirectory = null;


	/* ********* LIB Main Functions ********* */
	/// @ingroup Main_functions

	public static void onCreate(Activity activity)
	{
		if (AppConfig.isDebugEnabled())
		{
			Log.d(DEBUG_TAG, "onCreate()");
		}
		
		// Every later step reaches the context, preferences, resources and UI thread through this
		// static reference, so onCreate must come before Init, InitFromNative and the lifecycle
		// forwards.
		mainActivity = activity;
		// The native side is told first; then the files directory path is cached for
		// GetFilesDirInternalPath.
		if(AppConfig.isNativeEnabled()) {
			nativeOnCreate();
			s_InternalDirectory = mainActivity.getFilesDir().getPath();
		}
	}

	/**
	 * Native-driven start: sets the development mode, then hands control to native code. A second
	 * call while s_bInitialised is true only logs, and onDestroy resets the flag so the sequence
	 * can run again.
	 */
	public static void InitFromNative(boolean developmentMode){
		if(s_bInitialised){
			if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "IapManager already initialised");
		}
		else
		{
			s_bInitialised = true;
			AppConfig.setDevelopementMode(developmentMode);
			nativeRequestSetup(); // continues in SetupProducts
		}

	}
	/**
	 * On the native path this is the only AppConfig setup call shown; the resource path in
	 * InitProductData uses AppConfig.Setup instead.
	 */
	public static void SetupAppConfig(String[] keys, String[] values){
		AppConfig.SetupSettings(keys, values);
	}
	/**
	 * Rebuilds PRODUCTS from three parallel arrays, using ids.length as the count, so localIds and
	 * types must be at least as long. Only a type equal to "maintained" marks a product as
	 * maintained. Example: ids {a,b}, localIds {x,y}, types {maintained, nonmaintained} give two
	 * products, and only the first is maintained. Unlike the XML path, no serialized copy is
	 * written here.
	 */
	public static void SetupProducts(String[] ids, String[] localIds, String[] types){

		// Clearing first keeps a repeated native setup from appending duplicate products.
		PRODUCTS.clear();
		for(int i = 0; i < ids.length; i++){
			IAPProductData productData = new IAPProductData(ids[i], localIds[i], types[i].equals("maintained"));
			PRODUCTS.add(productData);
		}

		// This dump is logged whatever the debug setting, unlike most logging in this class, which
		// checks AppConfig.isDebugEnabled.
		for(int i = 0; i < PRODUCTS.size(); i++) {
			Log.d(DEBUG_TAG, "PRODUCTS[" + i + "]=" + PRODUCTS.get(i).id);
		}
		Log.d(DEBUG_TAG, "DEVELOPEMENT="+ AppConfig.s_bDevelopementBuild);
		if(AppConfig.s_iapType == AppConfig.IAPType.GOOGLE) {
			Log.d(DEBUG_TAG, "BUILD TYPE GOOGLE");
		} else if(AppConfig.s_iapType == AppConfig.IAPType.AMAZON) {
			Log.d(DEBUG_TAG, "BUILD TYPE AMAZON");
		} else if(AppConfig.s_iapType == AppConfig.IAPType.SAMSUNG) {
			Log.d(DEBUG_TAG, "BUILD TYPE SAMSUNG");
		} else if(AppConfig.s_iapType == AppConfig.IAPType.BELMENEX) {
			Log.d(DEBUG_TAG, "BUILD TYPE BELMENEX");
		} else if(AppConfig.s_iapType == AppConfig.IAPType.NOKIA_X) {
			Log.d(DEBUG_TAG, "BUILD TYPE NOKIA X");
		}


	}
	/**
	 * Last step of the native path. Details are matched to PRODUCTS by position, so names,
	 * descriptions and prices must follow the order SetupProducts used and hold at least
	 * PRODUCTS.size() entries. It then builds the store wrapper, fetches product info and restores
	 * purchases, the same tail as Init. Here the wrapper is created whatever
	 * AppConfig.s_bDisableMarket holds, though restorePurchaseData still checks that flag.
	 */
	public static void SetupProductsDetails(String[] names, String[] descriptions, String[] prices){

		for(int i = 0; i < PRODUCTS.size(); i++){
			PRODUCTS.get(i).SetDetails(names[i], descriptions[i], prices[i]);
		}


		// initialise the appropriate Activity
		if(AppConfig.s_iapType == AppConfig.IAPType.GOOGLE)
		{
			// The v2 wrapper is initialised and then registered as an observer. The v3 wrapper
			// gets only Initialize, and onStart and onStop never register or unregister it.
			if(AppConfig.isUseDeprecatedGoogle_v2Enabled()) {
				s_GoogleIAPActivity = new GoogleIAPActivity();
				if (s_GoogleIAPActivity != null) {
					s_GoogleIAPActivity.Initialize(mainActivity);
				}
				if (s_GoogleIAPActivity != null) {
					s_GoogleIAPActivity.RegisterObserver();
				}
			}
			else {
				s_GoogleIAPActivity_v3 = new GoogleIAPActivity_v3();
				if (s_GoogleIAPActivity_v3 != null) {
					s_GoogleIAPActivity_v3.Initialize(mainActivity);
				}
			}
		}
		else if(AppConfig.s_iapType == AppConfig.IAPType.AMAZON)
		{
			// This wrapper takes the activity in its constructor and registers an observer instead
			// of calling Initialize; onStart and onStop later re-register and unregister it.
			s_AmazonIAPActivity = new AmazonIAPActivity(mainActivity);
			if( s_AmazonIAPActivity != null)
				s_AmazonIAPActivity.RegisterObserver();
		}
		else if(AppConfig.s_iapType == AppConfig.IAPType.SAMSUNG)
		{
			s_SamsungIAPActivity = new SamsungIAPActivity();
			if( s_SamsungIAPActivity != null){
				s_SamsungIAPActivity.Initialize(mainActivity);
			}
		}
		else if(AppConfig.s_iapType == AppConfig.IAPType.BELMENEX)
		{
			s_BelmenexIAPActivity = new BelmenexIAPActivity();
			if( s_BelmenexIAPActivity != null)
				s_BelmenexIAPActivity.Initialize(mainActivity);
		}	
		else if(AppConfig.s_iapType == AppConfig.IAPType.NOKIA_X)
		{
			s_NokiaxIAPActivity = new NokiaxIAPActivity();
			if( s_NokiaxIAPActivity != null){
				s_NokiaxIAPActivity.Initialize(mainActivity);
			}

		}
		// Get product infos
		initProductInfos();

		// Restore Purchase Data
		restorePurchaseData();
	}
	/// Iap Lib main initialisation, called by the app at startup ---- For C++ Apps --------
	public static void Init(boolean developmentMode)
	{
        // Resource-driven start, guarded by s_bInitialised like InitFromNative. InitProductData
        // can itself set AppConfig.s_bDisableMarket when the saved product list cannot be opened,
        // and in that case no wrapper is created and no restore runs.
        if(s_bInitialised){
            if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "IapManager already initialised");
        }
        else
		{
			s_bInitialised = true;
			AppConfig.setDevelopementMode(developmentMode);
			
			/* ********* INIT PRODUCT LIST ********** */
			// Init Product Data (fetch products list)
			InitProductData();
			// The market check below must stay after InitProductData, because loading the product
			// list is what may disable the market.
			if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "Init()");

			// if Iap Not disabled
			if(!AppConfig.s_bDisableMarket){
				// initialise the appropriate Activity
				if(AppConfig.s_iapType == AppConfig.IAPType.GOOGLE)
				{
					// Same per-store wrapper setup as in SetupProductsDetails, reached only when
					// the market is enabled.
					if(AppConfig.isUseDeprecatedGoogle_v2Enabled()) {
						s_GoogleIAPActivity = new GoogleIAPActivity();
						if (s_GoogleIAPActivity != null) {
							s_GoogleIAPActivity.Initialize(mainActivity);
						}
						if (s_GoogleIAPActivity != null) {
							s_GoogleIAPActivity.RegisterObserver();
						}
					}
					else {
						s_GoogleIAPActivity_v3 = new GoogleIAPActivity_v3();
						if (s_GoogleIAPActivity_v3 != null) {
							s_GoogleIAPActivity_v3.Initialize(mainActivity);
						}
					}
				}
				else if(AppConfig.s_iapType == AppConfig.IAPType.AMAZON)
				{
					s_AmazonIAPActivity = new AmazonIAPActivity(mainActivity);
					if( s_AmazonIAPActivity != null)
						s_AmazonIAPActivity.RegisterObserver();
				}
				else if(AppConfig.s_iapType == AppConfig.IAPType.SAMSUNG)
				{
					s_SamsungIAPActivity = new SamsungIAPActivity();
					if( s_SamsungIAPActivity != null){
						s_SamsungIAPActivity.Initialize(mainActivity);
					}
				}
				else if(AppConfig.s_iapType == AppConfig.IAPType.BELMENEX)
				{
					s_BelmenexIAPActivity = new BelmenexIAPActivity();
					if( s_BelmenexIAPActivity != null)
						s_BelmenexIAPActivity.Initialize(mainActivity);
				}
				else if(AppConfig.s_iapType == AppConfig.IAPType.NOKIA_X)
				{
					s_NokiaxIAPActivity = new NokiaxIAPActivity();
					if( s_NokiaxIAPActivity != null){
						s_NokiaxIAPActivity.Initialize(mainActivity);
					}

				}
				// Get product infos
				initProductInfos();

				// Restore Purchase Data
				restorePurchaseData();
			}

		}
	} // END - public static void Init ---- For C++ Apps --------


	/**
	 * Only the v2 GOOGLE wrapper and the AMAZON wrapper keep an observer. It is registered here
	 * and removed in onStop, so these two calls should match the host activity's own onStart and
	 * onStop.
	 */
	public static void onStart()
	{
		if(AppConfig.isDebugEnabled())
		{
			Log.d(DEBUG_TAG ,"onStart()");
		}

		if(!AppConfig.s_bDisableMarket)
		{
			if(AppConfig.s_iapType == AppConfig.IAPType.GOOGLE)
			{
				if(AppConfig.isUseDeprecatedGoogle_v2Enabled() && s_GoogleIAPActivity != null)
					s_GoogleIAPActivity.RegisterObserver();
			}
			else if(AppConfig.s_iapType == AppConfig.IAPType.AMAZON)
			{
				if( s_AmazonIAPActivity != null)
					s_AmazonIAPActivity.RegisterObserver();
			}
		}
	}

	public static void onStop()
	{
		if(AppConfig.isDebugEnabled()){
			Log.d(DEBUG_TAG ,"onStop()");
		}

		// Mirrors onStart: the same two wrappers unregister, and every other store ignores the
		// stop.
		if(!AppConfig.s_bDisableMarket)
		{
			if(AppConfig.s_iapType == AppConfig.IAPType.GOOGLE)
			{
				if(AppConfig.isUseDeprecatedGoogle_v2Enabled() && s_GoogleIAPActivity != null)
					s_GoogleIAPActivity.UnregisterObserver();
			}
			else if(AppConfig.s_iapType == AppConfig.IAPType.AMAZON)
			{
				if( s_AmazonIAPActivity != null)
					s_AmazonIAPActivity.UnregisterObserver();
			}
		}
	}


	/**
	 * Only logs; no store wrapper receives a pause notification.
	 */
	public static void onPause()
	{
		if(AppConfig.isDebugEnabled()){
			Log.d(DEBUG_TAG ,"onPause()");
		}

	}

	public static void onResume()
	{
		if(AppConfig.isDebugEnabled()){
			Log.d(DEBUG_TAG ,"onResume()");
		}
		// Of all the stores, only the SAMSUNG wrapper is told about a resume.
		if(!AppConfig.s_bDisableMarket)
		{
			if(AppConfig.s_iapType == AppConfig.IAPType.SAMSUNG)
			{
				if( s_SamsungIAPActivity != null)
					s_SamsungIAPActivity.onResume();
			}
		}
	}

	/**
	 * Tears down the current store wrapper, then resets AppConfig, PRODUCTS, the pending product
	 * id and s_bInitialised so Init or InitFromNative can run again. It skips the s_bDisableMarket
	 * check that the other forwards make. The AMAZON and SAMSUNG fields are set to null, while the
	 * other wrapper fields keep their objects after cleanup.
	 */
	public static void onDestroy()
	{
		if(AppConfig.isDebugEnabled()){
			Log.d(DEBUG_TAG ,"onDestroy()");
		}

		if(AppConfig.s_iapType == AppConfig.IAPType.GOOGLE)
		{
			if(AppConfig.isUseDeprecatedGoogle_v2Enabled()) {
				if (s_GoogleIAPActivity != null)
					s_GoogleIAPActivity.CleanUp();
			}
			else {
				if (s_GoogleIAPActivity_v3 != null)
					s_GoogleIAPActivity_v3.CleanUp();
			}
		}
		else if(AppConfig.s_iapType == AppConfig.IAPType.AMAZON)
		{
			s_AmazonIAPActivity = null;
		}
		else if(AppConfig.s_iapType == AppConfig.IAPType.SAMSUNG)
		{
			if( s_SamsungIAPActivity != null)
				s_SamsungIAPActivity.Cleanup();
			s_SamsungIAPActivity = null;
		}
		else if(AppConfig.s_iapType == AppConfig.IAPType.NOKIA_X)
		{
			if( s_NokiaxIAPActivity != null)
				s_NokiaxIAPActivity.CleanUp();
		}

		AppConfig.CleanUp();
		PRODUCTS.clear();
		s_lastProductId = null;
        s_bInitialised = false;
		// The native side is notified last, after the Java state has been reset.
		if(AppConfig.isNativeEnabled()) nativeOnDestroy();
	}





	enum RestoreRequestType {
		FORCED_BY_USER,
		FORCED_BY_LIB,
		LOCAL
	};
	/**
	 * Asks the current store to check or restore owned products after setup. A stored version code
	 * of 0 (none saved yet) or one that differs from the installed versionCode sets force, and
	 * only the v2 GOOGLE path uses it, forcing its database restore. Example: stored 12 and
	 * installed 13 give force true; onRestoreSucceded then stores 13, so the next start with 13
	 * gives false.
	 */
	private static void restorePurchaseData() {
		if(AppConfig.isDebugEnabled()){
			Log.d(DEBUG_TAG, "restorePurchaseData()");
		}

		if(!AppConfig.s_bDisableMarket)
		{
			// get version code from sp
			SharedPreferences sp = mainActivity.getPreferences(Context.MODE_PRIVATE);
			int storedVersionCode = sp.getInt(SP_KEY_VERSION_CODE, 0);
			PackageInfo pInfo = null;
			try{
				// If the package lookup fails, pInfo stays null, and that also forces a refresh.
				pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
			}catch(  PackageManager.NameNotFoundException e1){
				e1.printStackTrace();
			}

			// force a server request when the version code is unknown or has changed
			boolean force=false;
			if( pInfo == null || storedVersionCode==0 || pInfo.versionCode != storedVersionCode){
				if(AppConfig.isDebugEnabled()){Log.d(DEBUG_TAG, "IAP Restore Data."+"Version code change detected."+"Forcing server request");}
				force=true;
			}

			if(AppConfig.s_iapType == AppConfig.IAPType.GOOGLE)
			{
				if(AppConfig.isUseDeprecatedGoogle_v2Enabled()) {
					if (s_GoogleIAPActivity != null && s_GoogleIAPActivity.m_bBillingSupported)
						s_GoogleIAPActivity.restoreDatabase(force);
				}
				else {
					// The v3 wrapper receives no force flag; it checks product state on every
					// start.
					if (s_GoogleIAPActivity_v3 != null)
						s_GoogleIAPActivity_v3.CheckProductsState();
				}
			}
			else if(AppConfig.s_iapType == AppConfig.IAPType.AMAZON)
			{
				// This branch and the SAMSUNG one have no null check, so their wrapper must
				// already exist from the setup path.
				s_AmazonIAPActivity.InitiateGetUserIdRequest();
            }
            else if(AppConfig.s_iapType == AppConfig.IAPType.SAMSUNG)
			{
				s_SamsungIAPActivity.CheckProductsState();
            }
            else if(AppConfig.s_iapType == AppConfig.IAPType.BELMENEX)
			{
				if( s_BelmenexIAPActivity != null)
					s_BelmenexIAPActivity.restoreDatabase();
            }
			else if(AppConfig.s_iapType == AppConfig.IAPType.NOKIA_X)
			{
				if( s_NokiaxIAPActivity != null)
					s_NokiaxIAPActivity.CheckProductsState();
			}
		}
		else
		{
			if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "IAP Disabled");
		}
	}
	/* ********* LIB FUNCTIONS ********* */
	/// @ingroup Public_functions


	/// Restore Purchases function. Asks the current store to restore the purchases

	public static void RestorePurchases(){
		// User-triggered restore. The v2 GOOGLE path forces its database restore whatever the
		// stored version code, and the other stores run their own restore or state-check call.
		// Nothing happens while the market is disabled.
		if(AppConfig.isDebugEnabled()){
			Log.d(DEBUG_TAG, "RestorePurchases()");
		}

		if (AppConfig.s_bDisableMarket == false)
		{
			if (AppConfig.s_iapType == AppConfig.IAPType.GOOGLE)
			{
				if(AppConfig.isUseDeprecatedGoogle_v2Enabled()) {
					if (s_GoogleIAPActivity != null && s_GoogleIAPActivity.m_bBillingSupported)
						s_GoogleIAPActivity.restoreDatabase(true);
				}
				else if (s_GoogleIAPActivity_v3 != null) {
					s_GoogleIAPActivity_v3.RestorePurchases();
				}
			} else if (AppConfig.s_iapType == AppConfig.IAPType.AMAZON) {
				s_AmazonIAPActivity.checkProductsStateCallback();
			} else if (AppConfig.s_iapType == AppConfig.IAPType.SAMSUNG) {
				s_SamsungIAPActivity.RestorePurchases();
			} else if (AppConfig.s_iapType == AppConfig.IAPType.BELMENEX) {
				if (s_BelmenexIAPActivity != null)
					s_BelmenexIAPActivity.restoreDatabase();
			} else if(AppConfig.s_iapType == AppConfig.IAPType.NOKIA_X) {
				if (s_NokiaxIAPActivity != null)
					s_NokiaxIAPActivity.RestorePurchases();
			}
		}
	}
	/*
	@ingroup Public_functions
	Retrieve pricing information for all the products.
	*/
	public static void GetPricingInfo()
	{
		// The store type matches at most one of these independent checks. There is no
		// s_bDisableMarket check, so the chosen wrapper must exist, and the v2 GOOGLE
		// configuration has no pricing call here.
		if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "GetPricingInfo()");
		if(AppConfig.s_iapType == AppConfig.IAPType.GOOGLE && !isUseDeprecatedGoogle_v2Enabled()) s_GoogleIAPActivity_v3.GetPricingInfo();
		if(AppConfig.s_iapType == AppConfig.IAPType.AMAZON) s_AmazonIAPActivity.getPricingInfo();
		if(AppConfig.s_iapType == AppConfig.IAPType.SAMSUNG) s_SamsungIAPActivity.getPricingInfo();
		if(AppConfig.s_iapType == AppConfig.IAPType.BELMENEX) s_BelmenexIAPActivity.GetPricingInfo();
		if(AppConfig.s_iapType == AppConfig.IAPType.NOKIA_X) s_NokiaxIAPActivity.GetPricingInfo();
	}
	/* @ingroup Public_functions */

	public static void RequestProduct(String productId, String devPayload)
	{
		if(AppConfig.isDebugEnabled())
		{	Log.d(DEBUG_TAG, "RequestProduct() : productId = " + productId + " devPayload = " + devPayload);}


		if(!AppConfig.s_bDisableMarket)
		{
			// The pending id lets PurchaseResponse fill in an id that the store leaves empty, and
			// it gates the purchase dialogs there. PurchaseResponse clears it once a response
			// arrives.
			IAPManager.s_lastProductId = new String(productId);

			// When offline, the delegate gets CBPURCHASE_FAILED and native code gets
			// CBPURCHASE_NO_CONNECTION, the network-error dialog is shown, and no store call is
			// made. s_lastProductId stays set until the next PurchaseResponse.
			if(!isConnected())
			{
				if(responseDelegate != null)
				{
					responseDelegate.PurchaseResponse(productId, IAPManager.CBPURCHASE_FAILED);
				}

				// Notify VC
				if(AppConfig.isNativeEnabled()) nativeFailedTransactionCallback(productId, IAPManager.CBPURCHASE_NO_CONNECTION);

				callIAPWithNetworkError();

				return;
			}
			if(AppConfig.s_iapType == AppConfig.IAPType.GOOGLE)
			{
				if(AppConfig.isUseDeprecatedGoogle_v2Enabled()) {
					// devPayload reaches only the v3 GOOGLE wrapper: v2 and NOKIA_X receive null,
					// and AMAZON, SAMSUNG and BELMENEX take no payload.
					s_GoogleIAPActivity.MakeRequestPurchase(productId, null);
				}
				else {
					s_GoogleIAPActivity_v3.MakeRequestPurchase(productId, devPayload);
				}

			}
			else if(AppConfig.s_iapType == AppConfig.IAPType.AMAZON)
			{
				s_AmazonIAPActivity.MakeRequestPurchase(productId);
			}
			else if(AppConfig.s_iapType == AppConfig.IAPType.SAMSUNG)
			{
				s_SamsungIAPActivity.makeRequestPurchase(productId);
			}
			else if(AppConfig.s_iapType == AppConfig.IAPType.BELMENEX)
			{
				s_BelmenexIAPActivity.MakeRequestPurchase(productId);
			}
			else if(AppConfig.s_iapType == AppConfig.IAPType.NOKIA_X)
			{
				s_NokiaxIAPActivity.MakeRequestPurchase(productId, null);
			}
		}
	}

	/// Make Request Purchase Function. Verify connection and disability before
	// requests purchase to the current workign Store.
	public static void RequestProduct(int productIdIndex)
	{
			// The index is a position in PRODUCTS in load order, and an index out of range throws
			// from ArrayList.get. The product is requested with an empty payload.
			if (AppConfig.s_bDisableMarket)
			{
				if(AppConfig.isDebugEnabled())Log.d(DEBUG_TAG, "Market Disabled");
					return;
			}

		if(AppConfig.isDebugEnabled())Log.d(DEBUG_TAG, "RequestProduct() productIdIndex = " + productIdIndex);
		RequestProduct(new String(IAPManager.PRODUCTS.get(productIdIndex).id), "");
	}

	// @ingroup Public_functions
	/// Retrieve the Order Id of a current Product ID
	public static String GetProductOrderId(String productId)
	{
		if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "GetProductOrderId()");

		// Order ids come only from the v2 GOOGLE wrapper; every other configuration, and a
		// disabled market, returns null.
		if(!AppConfig.s_bDisableMarket && AppConfig.s_iapType == AppConfig.IAPType.GOOGLE && AppConfig.isUseDeprecatedGoogle_v2Enabled())
		{
			return s_GoogleIAPActivity.getOrderId(productId);
		}
		return null;
	}



	/* ******* PRIVATE FUNCTIONS ******* */

	static private final String DEBUG_TAG = "IAPManager";
	/**
	 * Private file holding the Java-serialized product list: an int count followed by
	 * IAPProductData objects. InitProductList writes it after parsing the XML resource and reads
	 * it back when AppConfig.updateFromWrongStoreDetedted is true.
	 */
	static private final String FILE_INTERNAL_PRODUCTS = "iap_products.xml";

	/// Init local Product Data List ----
	private static void InitProductData()
	{
		// AppConfig.Setup runs before every other AppConfig query made while the list loads.
		AppConfig.Setup(mainActivity);

		if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "InitProductData()");

		// fetch local (on disk) xml file containing products ids

		InitProductList();

		for(int i = 0; i < PRODUCTS.size(); i++) {
			Log.d(DEBUG_TAG, "PRODUCTS[" + i + "]=" + PRODUCTS.get(i).id);
		}
		Log.d(DEBUG_TAG, "DEVELOPEMENT="+ AppConfig.s_bDevelopementBuild);
		if(AppConfig.s_iapType == AppConfig.IAPType.GOOGLE) {
			Log.d(DEBUG_TAG, "BUILD TYPE GOOGLE");
		} else if(AppConfig.s_iapType == AppConfig.IAPType.AMAZON) {
			Log.d(DEBUG_TAG, "BUILD TYPE AMAZON");
		} else if(AppConfig.s_iapType == AppConfig.IAPType.SAMSUNG) {
			Log.d(DEBUG_TAG, "BUILD TYPE SAMSUNG");
		} else if(AppConfig.s_iapType == AppConfig.IAPType.BELMENEX) {
			Log.d(DEBUG_TAG, "BUILD TYPE BELMENEX");
		} else if(AppConfig.s_iapType == AppConfig.IAPType.NOKIA_X) {
			Log.d(DEBUG_TAG, "BUILD TYPE NOKIA_X");
        }


			// Hands the ids, in PRODUCTS order, to the delegate when one is set; without a
			// delegate this only logs.
			setIAPList(getIAPList(), PRODUCTS.size());
	}

	/**
	 * Appends to PRODUCTS from one of two sources. When AppConfig.updateFromWrongStoreDetedted is
	 * true it reads the serialized list; if that file cannot be opened, it empties PRODUCTS and
	 * disables the market. Otherwise it parses the packaged iap_products XML resource and then
	 * rewrites the serialized file from the result, so each resource-based start refreshes the
	 * saved copy.
	 */
	private static void InitProductList(){
		if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "InitProductList()");
		if(AppConfig.updateFromWrongStoreDetedted() )
		{
			// read the product list saved by a previous run
			ObjectInputStream ois = null;
			try{
				ois = new ObjectInputStream(mainActivity.openFileInput(FILE_INTERNAL_PRODUCTS));
			}catch (Exception e) {
				if(AppConfig.isDebugEnabled())e.printStackTrace();
			}

			if( ois != null){
				try {
					// The count written first bounds the loop. An object whose class cannot be
					// loaded is skipped, so PRODUCTS can end up shorter than size. An IOException
					// stops reading and keeps whatever was already added.
					int size = ois.readInt();
					for(int i=0;i<size;++i){
						IAPProductData ipd=null;
						try{
							ipd = (IAPProductData)ois.readObject();
							PRODUCTS.add(ipd);
						}catch (ClassNotFoundException e1) {
							if(AppConfig.isDebugEnabled())e1.printStackTrace();
						}
					}
					ois.close();
				}catch (IOException e) {
					if(AppConfig.isDebugEnabled())e.printStackTrace();
				}
			} else {
				PRODUCTS.clear();
				AppConfig.s_bDisableMarket = true;
			}
		}
		else{

			XmlResourceParser parser;
			try{
				// getIdentifier returns 0 for a missing resource. Returning here leaves PRODUCTS
				// unchanged and also skips rewriting the serialized file.
				int xmlValueId = getIdentifier("iap_products", "xml");
                if(xmlValueId == 0)
                {
                    Log.e(DEBUG_TAG, "iap_products.xml not found");
                    return;
                }
				parser = mainActivity.getResources().getXml(xmlValueId);

				// Pull loop: only START_TAG events for a product element build entries, and every
				// other event is passed over until END_DOCUMENT ends the loop.
				while(true){
					int eventType = parser.next();
					if(eventType == XmlPullParser.END_DOCUMENT) break;
					switch(eventType){
						case XmlPullParser.START_DOCUMENT:
						case XmlPullParser.TEXT:
							break;
						case XmlPullParser.START_TAG:
							if(parser.getName().equalsIgnoreCase(PRODUCTS_XML_PRODUCT_TAG)){
								String id = null;
								String type = null;
								String localId = null;

								// Attributes may come in any order, and a repeated attribute keeps
								// its last value. Example: a product element with id "a.b.c",
								// localId "x" and type "maintained" yields one maintained product
								// with those ids.
								for(int i = 0; i < parser.getAttributeCount(); ++i){
									String attributeName = parser.getAttributeName(i);
									String content = parser.getAttributeValue(i);
									if(attributeName.equals(PRODUCTS_XML_ID_ATTR)){
										id = new String(content);
									} else if (attributeName.equals(PRODUCTS_XML_TYPE_ATTR)){
										if(content.equals("nonmaintained") || content.equals("maintained")){
											type = new String(content);
										}
									} else if (attributeName.equals(PRODUCTS_XML_LOCAL_ID_ATTR)){
										localId = new String(content);
									}
								}

								// These checks run only when assertions are enabled at runtime;
								// each product element must carry an id, a localId and a type of
								// maintained or nonmaintained.
								assert id != null;
								assert type != null;
								assert localId != null;

								IAPProductData productData = new IAPProductData(id, localId, type.equals("maintained"));
								PRODUCTS.add(productData);
							}
							break;
						case XmlPullParser.END_TAG:
							break;
						default:
							break;
					}
				}
			} catch (XmlPullParserException e) {
			} catch (IOException e) {
			}


			// save the product list for later runs
			ObjectOutputStream oos = null;
			// Writes the layout the reading branch expects: the element count first, then each
			// product object in list order.
			try{
				oos = new ObjectOutputStream(mainActivity.openFileOutput(FILE_INTERNAL_PRODUCTS, Context.MODE_PRIVATE));
			}catch (Exception e) {
				if(AppConfig.isDebugEnabled())e.printStackTrace();
			}

			if( oos != null){
				try {
					oos.writeInt(PRODUCTS.size());
					for(int i=0;i<PRODUCTS.size();++i){
						if(PRODUCTS.get(i) != null)
							oos.writeObject(PRODUCTS.get(i));
					}
				}catch (IOException e) {
					if(AppConfig.isDebugEnabled())e.printStackTrace();
				}
				try {
					// Closing happens in its own try, so the stream is closed even after a failed
					// write.
					oos.close();
				}
				catch (IOException e) {
					if(AppConfig.isDebugEnabled())e.printStackTrace();
				}
			}
		}
	}

	/// get Product Infos and Localized Prices
	private static void initProductInfos()
	{
		if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "InitProductInfos()");


		// Asks the chosen wrapper to fetch product info and localized prices. The SAMSUNG and
		// BELMENEX branches have no null check, so those wrappers must exist by this point.
		if(AppConfig.s_iapType == AppConfig.IAPType.GOOGLE)
		{
			if(AppConfig.isUseDeprecatedGoogle_v2Enabled()) {
				if (s_GoogleIAPActivity != null)
					s_GoogleIAPActivity.initProductInfos();
			}
			else {
				if (s_GoogleIAPActivity_v3 != null)
					s_GoogleIAPActivity_v3.initProductInfos();
			}
		}
		else if(AppConfig.s_iapType == AppConfig.IAPType.AMAZON)
		{
			if( s_AmazonIAPActivity != null)
				s_AmazonIAPActivity.initProductInfos();
		}
		else if(AppConfig.s_iapType == AppConfig.IAPType.SAMSUNG)
		{
			s_SamsungIAPActivity.initProductInfos();
		}
		else if(AppConfig.s_iapType == AppConfig.IAPType.BELMENEX)
		{
			s_BelmenexIAPActivity.InitProductInfos();
		}
		else if(AppConfig.s_iapType == AppConfig.IAPType.NOKIA_X)
		{
			if( s_NokiaxIAPActivity != null)
				s_NokiaxIAPActivity.initProductInfos();

		}
	}

	// Return IAP Products ids as a String[]
    public static String[] getIAPList()
	{
		if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "getIAPList()");

	    // Builds a fresh array of ids in PRODUCTS order; an empty list gives a zero-length array.
	    String[] ids = new String[IAPManager.PRODUCTS.size()];

	    for(int i = 0; i < IAPManager.PRODUCTS.size(); ++i)
        {
	    	IAPProductData p = IAPManager.PRODUCTS.get(i);
            ids[i] = new String(p.id);    
        }

	    return ids;
	}

    public static String[] getIAPLocalIds()
	{
		if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "getIAPLocalIds()");

	    // All or nothing: the first product with no localId stops the loop, and the method returns
	    // null rather than a partial array. Example: with three products where the second has no
	    // localId, the result is null.
	    String[] ids = new String[IAPManager.PRODUCTS.size()];
		boolean error=false;
	    for(int i = 0; i < IAPManager.PRODUCTS.size(); ++i)
        {
	    	IAPProductData p = IAPManager.PRODUCTS.get(i);

			if(p.localId != null) {
				ids[i] = new String(p.localId);
			}
			else{
				error=true;
				if(AppConfig.isDebugEnabled()) Log.w(DEBUG_TAG, "IAP Local IDS not configured propperly");
				break;
			}

		}
		if(error) ids = null;

		return ids;
	}
	
	
	

	

	/// native functions
	public static native void nativeFailedTransactionCallback(String idProduct, int error);
	/**
	 * These are implemented in native code through JNI. Most call sites here check
	 * AppConfig.isNativeEnabled first, but the receipt-validation and ping callbacks are invoked
	 * without that check.
	 */
	public static native void nativePurchaseTransactionCallback(String idProduct);
	public static native void nativeRestoreTransactionCallback(String idProduct);

	public static native void nativePurchaseReceiptCallback(String idProduct, String receipt, String signature);
	public static native void nativeSetPricesCallback(String[] prices);
	public static native void nativeSetCurrencyCallback(String currency);

	// --------------------------------------------------
	public static native void nativeOnCreate();
	public static native void nativeOnDestroy();
	/**
	 * InitFromNative calls this to start the native setup sequence.
	 */
	public static native void nativeRequestSetup();

	//--------------------------------------------
	public static native void nativeCheckProductsStateSuccesCallback();
	/**
	 * onRestoreFailed passes true.
	 */
	public static native void nativeCheckProductsStateFailedCallback(boolean noConnectivity);

	// --------------------------------------------
	public static native void nativeSaveLocalPricesAndCurrency();

	public static native void nativeProcessResponsePOST(String receipt, int responseCode);
	public static native void nativePurchaseReceiptValidationCallback(String purchaseData);
	public static native void nativeIsApplicationInSandbox(boolean in);

    public static native void nativePingResponseCallback(boolean result);

	/// List that will contain the products objects
	private static ArrayList<IAPProductData> PRODUCTS = new ArrayList<IAPProductData>();

    /**
     * Null unless onCreate ran with native mode enabled.
     */
    public static String GetFilesDirInternalPath()
	{
		return s_InternalDirectory;
	}

 



/** IAP to native dialog
 *  START
 * */
	private static ResponseDelegate responseDelegate = null;

	/**
	 * Optional Java-side listener. Every forwarding method below checks it for null, so with no
	 * delegate set those calls only log, show dialogs or reach native code.
	 */
	public interface ResponseDelegate {
		public void callIAPWithNetworkError();
		public void setIAPList(String[] list, int count);
		public void setIAPPricesAndApplicationDesc(String[] prices, String applicationDesc);
		public void setAllIAPProductDetails(String[] ids, String[] localIds, String[] titles, String[] descriptions, String[]prices, String applicationDesc, String currency);
		public void PurchaseResponse(String productId, int state);
		public void PurchaseReceiptResponse(String productId, String purchaseReceipt);
		public void isApplicationInSandboxCallback(boolean in);
	}

	// Shows the network error message and notifies the response delegate
	public static void callIAPWithNetworkError()
	{
		if (AppConfig.isDebugEnabled())
		{	Log.d(DEBUG_TAG, "callIAPWithNetworkError()");}

		// The dialog is requested (shown only when system messages are enabled) before the
		// delegate is told.
		showMessage("NETWORK_ERROR_TITLE","NETWORK_ERROR_CONTENT", "BUTTON_OK");

		if (responseDelegate != null) {
			responseDelegate.callIAPWithNetworkError();
		}

	}


	// Passes the product list to the response delegate
	public static void setIAPList(final String[] productlistStringsArray, final int count)
	{
		if (AppConfig.isDebugEnabled())
		{	Log.d(DEBUG_TAG, "setIAPList()");}

		// The delegate receives the same array and count that InitProductData passes in.
		if (responseDelegate != null) {
			responseDelegate.setIAPList(productlistStringsArray, count);
		}
	}


	public static void setIAPPricesAndApplicationDesc(String[] stringProductsList, String applicationDesc) 
	{
		if (AppConfig.isDebugEnabled())
		{	Log.d(DEBUG_TAG, "setIAPPricesAndApplicationDesc()");}

        // Forwarded as is; this class never reads the prices or the description.
        if (responseDelegate != null) {

            responseDelegate.setIAPPricesAndApplicationDesc(stringProductsList, applicationDesc);
        }
	}
	

	
	public static void setAllIAPProductDetails(final String[] productID,final String[] localeID,final String[] stringproductNames,final String[] stringproductDescription,final String[] stringProductsList,final String applicationDesc, final String storedCurrency)
	{
		if (AppConfig.isDebugEnabled())
		{	Log.d(DEBUG_TAG, "setAllIAPProductDetails()");}

		if (responseDelegate != null) {

			responseDelegate.setAllIAPProductDetails( productID, localeID, stringproductNames, stringproductDescription, stringProductsList, applicationDesc, null);
		}
		else{
			if (AppConfig.isDebugEnabled())
			{	Log.d(DEBUG_TAG, "setAllIAPProductDetails() - response delegate");}
		}
	}


	//! Called when a transaction ends. Display the appropriate message
	public static void PurchaseResponse(String productId, int state)
	{
		if (AppConfig.isDebugEnabled())
		{	Log.d(DEBUG_TAG, "PurchaseResponse() productId = " + productId +  ", state = "+ state );}


        // A store may report a null or empty id, and the pending id from RequestProduct fills it
        // in. Example: RequestProduct("p1") followed by PurchaseResponse(null,
        // CBPURCHASE_PURCHASED) reports p1 to native code and to the delegate.
        if(productId == null || productId.length() == 0)
            productId = IAPManager.s_lastProductId;

        // Purchase dialogs and native purchase or failure callbacks are produced only while a
        // request is pending. A state that arrives with no outstanding RequestProduct skips this
        // block.
        if(IAPManager.s_lastProductId != null)
        {
            if(state == CBPURCHASE_PURCHASED)
            {
				if(AppConfig.isNativeEnabled()) nativePurchaseTransactionCallback(productId);
                showMessage("IAP_PURCHASE_SUCCESSFULL_TITLE", "IAP_PURCHASE_SUCCESSFULL_CONTENT", "BUTTON_OK");

            }
            else if(state == CBPURCHASE_FAILED || state == CBPURCHASE_NO_ACCOUNT_SET || state == CBPURCHASE_NOT_BOUGHT)
            {
				if(AppConfig.isNativeEnabled()) nativeFailedTransactionCallback(productId,state );
                showMessage("IAP_PURCHASE_FAILED_TITLE", "IAP_PURCHASE_FAILED_CONTENT", "BUTTON_OK");
            }
			else if(state == CBPURCHASE_USERCANCELLED)
			{
				if(AppConfig.isNativeEnabled()) nativeFailedTransactionCallback(productId, state);
				showMessage("IAP_PURCHASE_FAILED_TITLE", "IAP_PURCHASE_FAILED_CONTENT", "BUTTON_OK");
			}

        }

		// Check for restore
		if(state == CBPURCHASE_RESTORED)
		{
			// Restores are handled outside the pending check, so they are reported whether or not
			// a request is outstanding. The restore dialog appears only when system messages and
			// debug are both on.
			if(AppConfig.isNativeEnabled()) nativeRestoreTransactionCallback(productId);
			if ( AppConfig.shouldUseSystemMessage() && AppConfig.isDebugEnabled() ) {
				showMessage("IAP_RESTORE_SUCCESSFULL_TITLE", "IAP_RESTORE_SUCCESSFULL_CONTENT", "BUTTON_OK");
			}

		}

		// The delegate hears every state. Afterwards the pending id is cleared, so a later
		// response cannot pick up this product's id.
		if (responseDelegate != null) {
			responseDelegate.PurchaseResponse(productId, state);
		}
		IAPManager.s_lastProductId = null;
	}


	public static void PurchaseReceiptResponse(String idProduct, String signature)
	{
		if (AppConfig.isDebugEnabled())
		{	Log.d(DEBUG_TAG, "PurchaseReceiptResponse() productId = " + idProduct +  ", purchaseReceipt = "+ signature );}

		// The second argument is passed to the delegate as its receipt parameter.
		if (responseDelegate != null) {
			responseDelegate.PurchaseReceiptResponse( idProduct,  signature);
		}
	}


	/**
	 * Stores the installed versionCode under SP_KEY_VERSION_CODE in the same activity preferences
	 * that restorePurchaseData reads. After that, the next start skips the forced request until
	 * the versionCode changes.
	 */
	static void onRestoreSucceded() {
        SharedPreferences sp = mainActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor se = sp.edit();

        // store version code
        PackageInfo pInfo = null;
        try {
            pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        if (pInfo != null) {
            se.putInt(SP_KEY_VERSION_CODE, pInfo.versionCode);
        }
        // commit writes synchronously. If the package lookup failed, nothing was put, and the old
        // stored value stays.
        se.commit();
	}

	/**
	 * The failure reaches native code with noConnectivity set to true. The stored version code is
	 * left alone, so an outdated one still forces a request on the next start.
	 */
	static void onRestoreFailed() {
		if(AppConfig.isNativeEnabled()) nativeCheckProductsStateFailedCallback(true);
	}



	// Communicates the Sandbox application mode (test)
	public static void isApplicationInSandboxCallback(final boolean inSandbox ) {
		if (AppConfig.isDebugEnabled()) {
			Log.d(DEBUG_TAG, "isApplicationInSandboxCallback: "+inSandbox);
		}
		// Native code is told before the delegate.
		if (AppConfig.isNativeEnabled()) nativeIsApplicationInSandbox(inSandbox);

		if (responseDelegate != null) {
			responseDelegate.isApplicationInSandboxCallback( inSandbox );
		}

	}



/** IAP to native dialog
 *  TERMINATE
 * */

/** IAP to java/ui system sys msg
 *  START
 * */

	// System Messages
	public static void showMessage(String title, String message, String button) {
		// Returns before any resource lookup when AppConfig turns system messages off.
		if (!AppConfig.shouldUseSystemMessage()) {
			if (AppConfig.isDebugEnabled()) {
				Log.d(DEBUG_TAG, "showMessage() - Not showing message.Either iap type is amazon or system messages are disabled");
			}
			return;
		}

		if (AppConfig.isDebugEnabled()) {
			Log.d(DEBUG_TAG, "showMessage() - Showing message.");
		}

		String _title = null;
		String _button = null;
		String _message = null;

		// The arguments are string resource names, not text. A name that is not found is logged
		// and left null, so the dialog can appear without that title, message or button label.
		int resId = getIdentifier(title, "string");
		if(resId == 0){
			Log.e(DEBUG_TAG, "String "+title+" not found. Make sure you added strings_iap.xml in res/values folder");
		}else{
			_title = new String(mainActivity.getString(resId));
		}
		resId = getIdentifier(message, "string");
		if (resId==0) 
		{
			Log.e(DEBUG_TAG, "String "+message+" not found. Make sure you added strings_iap.xml in res/values folder");
		}
		else
		{
			_message = new String(mainActivity.getString(resId));
		}
		resId = getIdentifier(button, "string");
		if (resId==0) 
		{
			Log.e(DEBUG_TAG, "String "+button+" not found. Make sure you added strings_iap.xml in res/values folder");
		}
		else
		{
			_button = new String(mainActivity.getString(resId));
		}

		if (AppConfig.isDebugEnabled())
		{
			Log.d(DEBUG_TAG, "showMessage() : title = " + _title);
			Log.d(DEBUG_TAG, "showMessage() : message = " + _message);
			Log.d(DEBUG_TAG, "showMessage() : button = " + _button);
		}
		
		// The anonymous Runnable can read only final locals, so the looked-up strings are copied
		// into these.
		final String _ftitle = _title;
        final String _fmessage = _message;
		final String _fbutton = _button;
        // The dialog is built on the UI thread because callers, such as store callbacks, may run
        // on other threads.
        mainActivity.runOnUiThread(new Runnable() 
        	{
        	    public void run() 
        	    {
        			AlertDialog.Builder dialog = new AlertDialog.Builder(IAPManager.mainActivity);
        	        dialog.setTitle(_ftitle);
        	        dialog.setMessage(_fmessage);
        	        dialog.setPositiveButton(_fbutton, new DialogInterface.OnClickListener() {
        	            @Override
        	            public void onClick(DialogInterface dialog, int which)
        	            {
        	                // Just take the user back to the previous screen
        	                dialog.dismiss();
        	            }
        	        });
        	        dialog.create().show();
        	    }
        	});
	}

/** IAP to java/ui system sys msg
 *  TERMINATE
 * */
	
	
	 public static void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {
		// Activity results reach the v3 GOOGLE, SAMSUNG and NOKIA_X wrappers only through this
		// method; the v2 path and the other stores ignore them.
		if(!AppConfig.s_bDisableMarket )
		{
			if(AppConfig.s_iapType == AppConfig.IAPType.GOOGLE) 
			{
				if(AppConfig.isUseDeprecatedGoogle_v2Enabled()) {
					// No specific callback to pass this result to
				}
				else {
					s_GoogleIAPActivity_v3.onActivityResult(requestCode, resultCode, data);
				}
			}
			else if(AppConfig.s_iapType == AppConfig.IAPType.SAMSUNG)
			{
				s_SamsungIAPActivity.onActivityResult(requestCode, resultCode, data);

			}
			else if(AppConfig.s_iapType == AppConfig.IAPType.NOKIA_X)
			{
				s_NokiaxIAPActivity.onActivityResult(requestCode, resultCode, data);

			}
		
		}
	 }

	///  Disable IAP
	public static void disableIAP()
	{
		// Once the flag is set, RequestProduct, RestorePurchases, the observer forwards in onStart
		// and onStop, and restorePurchaseData all skip the store.
		if(AppConfig.isDebugEnabled())
		{
			Log.d(DEBUG_TAG, "Disabling IAP");
		}
		AppConfig.s_bDisableMarket = true;
	}


	/**
	 * Returns the live list rather than a copy, so changes the caller makes show up in every later
	 * lookup.
	 */
	public static ArrayList<IAPProductData> getProducts()
	{
		return PRODUCTS;
	}	
	
	/**
	 * Linear search that compares ids after toLowerCase and returns the first match or null.
	 * Example: "Com.X.Coins" matches a product stored as "com.x.coins".
	 */
	public static IAPProductData getProductById(String id)
	{
		if(PRODUCTS != null)
		{
			for(int i = 0; i < PRODUCTS.size(); i++)
			{
				if (PRODUCTS.get(i).id.toLowerCase().equals(id.toLowerCase()))
				{
					return PRODUCTS.get(i);
				}
			}
		}else{
			if(AppConfig.isDebugEnabled()) Log.w(DEBUG_TAG, "Product list is null");
		}
		
		return null;
	}

	/**
	 * Linear search that compares localId with equalsIgnoreCase; a null argument is logged and
	 * gives null.
	 */
	public static IAPProductData getProductBylocalId(String localId){
		if( localId != null){
			if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "Geting product for "+localId);
			if( PRODUCTS != null){
				for(int i = 0; i < PRODUCTS.size(); i++)
				{
					if (PRODUCTS.get(i).localId == null) {
						Log.e(DEBUG_TAG, "Iap products are not configured correctly.Please add localid");
					}
					if (PRODUCTS.get(i).localId.equalsIgnoreCase(localId)) {
						return PRODUCTS.get(i);
					}

				}
				if(AppConfig.isDebugEnabled()) Log.w(DEBUG_TAG, "No product found for "+localId);
			} else{
				if(AppConfig.isDebugEnabled()) Log.w(DEBUG_TAG, "Product list is null");
			}
			return null;
		} else{
			Log.e(DEBUG_TAG, "getProductBylocalId - localId must not be null");
		}
		return null;

	}

	/**
	 * Returns the empty string, not null, when no product has this id.
	 */
	public static String getLocalIdbyId(String id){
		IAPProductData prod = getProductById(id);
		if(prod != null) return prod.localId;
		else return "";

	}
	public static String getIdbyLocalId(String localId){
		IAPProductData prod= getProductBylocalId(localId);
		if( prod == null){
			if(AppConfig.isDebugEnabled()) Log.w(DEBUG_TAG, "No id found for "+localId);
		}
		return getProductBylocalId(localId).id;
	}
	
	
	/**
	 * Checks Wi-Fi, then mobile, then Ethernet, and returns true at the first that is connected or
	 * connecting. Each lookup has its own try, so an interface type for which getNetworkInfo gives
	 * null or throws moves on to the next check instead of ending the method.
	 */
	public static boolean isConnected() 
	{
		ConnectivityManager cm = (ConnectivityManager)mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		try
		{
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (netInfo.isConnectedOrConnecting())
			{
				// WIFI
				return true;
			}
		}
		catch(Exception e) 
		{
			if(AppConfig.isDebugEnabled()) e.printStackTrace();
		}
		try
		{
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo.isConnectedOrConnecting()) 
			{
				// Mobile network
				return true;
			}
		}
		catch(Exception e) 
		{
			if(AppConfig.isDebugEnabled()) e.printStackTrace();
		}
		try
		{
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			if (netInfo.isConnectedOrConnecting()) 
			{
				// Ethernet connection
				return true;
			}
		}
		catch(Exception e)
		{
			if(AppConfig.isDebugEnabled()) e.printStackTrace();
		}
		
		return false;
	}
	
	// Check connectivity
	public static boolean isNetworkAvailable() 
	{
	    // Looser than isConnected: any non-null active network info counts, whatever its
	    // connection state.
	    ConnectivityManager cm = (ConnectivityManager)mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // test for connectivity
	    if (cm.getActiveNetworkInfo() != null) 
	    {
	        // Connected to network and available for use
	        return true;
	    } else 
	    {
	        // Not connected
	        return false;
	    }
	}

    /** Set a delegate for general callbacks.
     * @param d the delegate
     */
    public static void setResponseDelegate(ResponseDelegate d) {
        // Replaces any previous delegate; passing null stops the Java-side callbacks.
        responseDelegate = d;
    }

    /** Enable or disable debug mode
     * @param value true to enable debug mode
     */
    public static void setDebugEnabled(boolean value)
    {
        AppConfig.setDebugEnabled(value);
    }

        /** Check if this is a developpement buid
     * @return a boolean indicating if it is a development build
     */
    public static boolean isDevelopementBuild(){
        return AppConfig.s_bDevelopementBuild;
    }



    /** Enable native callbacks
     * @param enabled to set
     */
    public static void setNativeEnabled(boolean enabled)
    {
        AppConfig.setNativeEnabled(enabled);
    }

    /** Check if native callbacks are enable
     * @return a boolean indicating if native calls are enable
     */
    public static boolean isNativeEnabled()
    {
        return AppConfig.isNativeEnabled();
    }

    /** Set to use Android Deprecated Market_version 2 even for newer device. For Android build only
     * @param enabled if set the Android Deprecated Market_version 2 will be used
     */



    public static void setUseDeprecatedGoogle_v2(boolean enabled) {
        AppConfig.setUseDeprecatedGoogle_v2(enabled);
    }



    /** Check if Deprecated Android Market Version 2 is Enabled
     * @return a boolean indicating if Deprecated Android Market Version 2 is Enabled
     */
    public static boolean isUseDeprecatedGoogle_v2Enabled() { return AppConfig.isUseDeprecatedGoogle_v2Enabled(); }
	public static AppConfig.IAPType getIAPType() {	return AppConfig.s_iapType;	}

    // Misc functions
    public static int getIdentifier(String name, String defType)
    {
        // Looks up a resource id by name and type in the app's own package. It returns 0 when the
        // resource is not found, which InitProductList and showMessage test for.
        return mainActivity.getResources().getIdentifier(name, defType, mainActivity.getPackageName());
    }
    public static String getLibVersion(){return libVersion;}
    
    /**
     * Returns null when onCreate has not yet set mainActivity.
     */
    public static String getAppPackageName(){
    	
    	if (mainActivity==null) 
    	{
    		if(AppConfig.isDebugEnabled())Log.d(DEBUG_TAG, "in getAppPackageName: mainActivity = null!");
    		return null;
    	}
    	return mainActivity.getPackageName();
    }
    // Get the currency of the current store
	public static String GetMarketCurrency()
	{
		if(AppConfig.isDebugEnabled())Log.d(DEBUG_TAG, "GetMarketCurrency()");
		
		// The currency comes from the chosen wrapper; the v2 GOOGLE path and AMAZON fall back to
		// s_szDefaultCurrency.
		if( AppConfig.s_iapType == AppConfig.IAPType.BELMENEX ) 
		{
			return s_BelmenexIAPActivity.GetCurrency();
		}
		else if (AppConfig.s_iapType == AppConfig.IAPType.NOKIA_X)
		{
			return s_NokiaxIAPActivity.GetCurrency();
		}
		else if (AppConfig.s_iapType == AppConfig.IAPType.SAMSUNG) 
		{
			return s_SamsungIAPActivity.GetCurrency();
		}
		else if (AppConfig.s_iapType == AppConfig.IAPType.GOOGLE ) 
		{
			if(isUseDeprecatedGoogle_v2Enabled()) {
				return s_szDefaultCurrency;
			}
			else{
				return s_GoogleIAPActivity_v3.GetCurrency();
			}
		}
		
		
		return s_szDefaultCurrency;
	}



	/**
	 * Builds a query string for a receipt-validation server and sends it on a new thread. The
	 * response, or an empty string when the request returns null, goes to
	 * nativePurchaseReceiptValidationCallback. An empty ext_user_id is replaced by
	 * Settings.Secure.ANDROID_ID.
	 */
	public static void ValidatePurchaseReceipt(final String purchaseData, String signature, String ext_user_id, final String url, final int app_id_type, final int offerId, final int amount, final boolean sandbox){
		String sandbox_postvalue = "false";
		if(ext_user_id.length() == 0){
			ext_user_id = Settings.Secure.getString(mainActivity.getApplicationContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}

		if(sandbox == true) sandbox_postvalue = "true";
		final String app_id = mainActivity.getApplicationContext().getPackageName();
		String fullUrl;
		
		// Build URL as in server specification
		final String ext_user_id_type="1";

		// Both query forms share this body and differ only in whether amount is added.
		String body = "offer_id="+offerId+"&receipt="+purchaseData;
	
		//#1 amount 0 means use purchase data as is, without calculation of summ
		if (amount==0) 
		{

			// sig is an MD5 over the fields joined with no separators, ending with signature,
			// which goes into the hash but is never sent. Example with amount 0: the hash input is
			// app_id, app_id_type, ext_user_id, "1", offerId, purchaseData, the sandbox string and
			// signature, in that order.
			fullUrl = "?app_id="+app_id+
					"&app_id_type="+app_id_type+
					"&ext_user_id="+ext_user_id+
					"&ext_user_id_type="+ext_user_id_type+
					"&"+body+
					"&sandbox="+sandbox_postvalue+
					"&sig="+NwHttpClient.md5(app_id+app_id_type+ext_user_id+ext_user_id_type+offerId+purchaseData+sandbox_postvalue+signature);
		}
		//#2 the amount is sent to the server too
		else
		{

			// A nonzero amount is added to the body and placed in the hash input right after
			// purchaseData.
			body += "&amount="+amount;

			fullUrl = "?app_id="+app_id+
					"&app_id_type="+app_id_type+
					"&ext_user_id="+ext_user_id+
					"&ext_user_id_type="+ext_user_id_type+
					"&"+body+
					"&sandbox="+sandbox_postvalue+
					"&sig="+NwHttpClient.md5(app_id+app_id_type+ext_user_id+ext_user_id_type+offerId+purchaseData+amount+sandbox_postvalue+signature);
		}
		
		// The query string starts with "?", so url must be the base address with no query of its
		// own.
		final String fFullUrl = url+fullUrl;

		
		// The HTTP call blocks with 15000 as its timeout argument, so it runs on a new thread, and
		// the native callback arrives on that thread rather than the caller's.
		new Thread(new Runnable() 
		{
			public void run() 
			{
				// blocking call
				String result = NwHttpClient.getInstance().makeHttpRequest(fFullUrl, 15000);
				
				if (result==null) 
				{
					nativePurchaseReceiptValidationCallback("");
				}
				else 
				{
					nativePurchaseReceiptValidationCallback(result);
				}
			}
		}).start();
		
	}	
		
	
	
	public static void SendBufferToServer_POST(final String url,final String buffer, final int urltype)
{
	
	// Unlike the other two network helpers, this starts no thread of its own. An IOException is
	// printed and not reported to the caller.
	NwHttpPostClient nw = new NwHttpPostClient(url, urltype);
	try {
		nw.sendRequest(buffer);
	} catch (IOException e) {
		e.printStackTrace();
	}

	
}

public static void IsServerAvailable(final String Url,final int timeOut)
{
		
	// timeOut is multiplied by 1000 before it is passed to ping, so 5 becomes 5000. The result
	// reaches native code on the new thread.
	new Thread(new Runnable() 
	{
		public void run() 
		{
			// blocking call
			boolean result = NwHttpClient.getInstance().ping(Url,timeOut*1000);
			nativePingResponseCallback(result);			
		}
	}).start();
}

	public static void isApplicationInSandbox() {
		// Only the v3 GOOGLE wrapper is asked; for every other configuration nothing is sent from
		// here.
		if ((AppConfig.s_iapType == AppConfig.IAPType.GOOGLE) && (s_GoogleIAPActivity_v3 != null)) {
			s_GoogleIAPActivity_v3.isApplicationInSandbox();
		}
	}

	public static String GetDeviceLanguage()
	{
		// getLanguage gives the default locale's lowercase ISO language code, such as "en".
		Locale l = Locale.getDefault();
		return l.getLanguage();
	}
    
    
    /**
     * Product record serialized by InitProductList. The fixed serialVersionUID lets saved
     * instances load again as long as the fields stay compatible.
     */
    static public class IAPProductData implements Serializable
    {
		private String localId;
		public String id;
	    public String reduced_id;
		public String title;
		public String description;
		public String price;
		/**
		 * True only when the type string was "maintained".
		 */
		public boolean isMaintained;
		private static final long serialVersionUID = 1L;

		IAPProductData(String id, String localId, String title, String description, String price, boolean isMaintained){
			assert id != null;
			assert localId != null;
			this.id = id;
			// Keeps the text after the last dot; lastIndexOf gives -1 when there is no dot, so the
			// whole id is kept. Example: "com.x.coins" gives "coins".
			this.reduced_id = id.substring(id.lastIndexOf(".") + 1);
			this.title = title;
			this.description = description;
			this.price = price;
			this.isMaintained = isMaintained;
			this.localId = localId;
		}

		/**
		 * Used when the list loads; title, description and price stay null until SetDetails.
		 */
		IAPProductData(String id, String localId, boolean isMaintained){
			this(id, localId, null, null, null, isMaintained);
		}

		/**
		 * Overwrites the display fields. The asserts check for null only when assertions are
		 * enabled.
		 */
		public void SetDetails(String title, String description, String price){
			assert title != null;
			assert description != null;
			assert price != null;
			this.title = title;
			this.description = description;
			this.price = price;
		}
    }
}
