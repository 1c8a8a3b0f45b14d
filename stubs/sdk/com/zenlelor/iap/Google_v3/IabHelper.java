// Stand-in for the Google Play In-app Billing v3 helper (the maker's extended IabHelper). The billing
// service cannot be reached: the store's catalogue and owned purchases below are empty unless a test
// fills them. A purchase goes out as an activity request and finishes in handleActivityResult, where
// only a result carrying purchase data signed with the app's public key counts as bought.
package com.zenlelor.iap.Google_v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /** The store's side: product details JSON by sku, and the owned purchases. */
    public static final Map<String, String> sStoreProducts = new HashMap<String, String>();
    public static final List<Purchase> sStoreOwned = new ArrayList<Purchase>();

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    private final String mSignatureBase64;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, Handler handler, String base64PublicKey) {
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Reports success at once without binding any billing service; the real helper binds to
        // Google Play and answers after connecting.
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void getProductsDetailsAsync(String[] skus, QueryInventoryFinishedListener listener) {
        Inventory inv = new Inventory();
        try {
            for (String sku : skus)
                if (sStoreProducts.containsKey(sku)) inv.mSkuMap.put(sku, new SkuDetails(sStoreProducts.get(sku)));
        } catch (Exception e) {
            listener.onQueryInventoryFinished(new IabResult(-1002, "Bad product details"), null);
            return;
        }
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv);
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inv = new Inventory();
        for (Purchase p : sStoreOwned) {
            if (!verify(p.getOriginalJson(), p.getSignature())) {
                listener.onQueryInventoryFinished(new IabResult(-1003, "Purchase signature verification failed"), null);
                return;
            }
            inv.mPurchases.add(p);
        }
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        // Starts the purchase intent directly; the real helper first asks the billing service for
        // a buy intent and launches its IntentSender.
        act.startActivityForResult(new Intent(ACTION_PURCHASE).setPackage("com.android.vending")
                .putExtra("sku", sku).putExtra("developerPayload", extraData), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        if (requestCode != mRequestCode || listener == null) return false;
        mPurchaseListener = null;
        int code = data == null ? -1002 : data.getIntExtra(RESPONSE_CODE, 0);
        // Any result code other than RESULT_CANCELED, with response 0, goes on to verification
        // here; the real helper treats only RESULT_OK that way and reports other codes as -1006.
        if (resultCode == Activity.RESULT_CANCELED) code = -1005;
        if (code != 0) {
            listener.onIabPurchaseFinished(new IabResult(code, "Purchase not completed."), null);
            return true;
        }
        String json = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String sig = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        Purchase p = null;
        try {
            p = new Purchase(json, sig);
        } catch (Exception e) {
        }
        // Unparsable purchase JSON is reported as -1003 here; the real helper reports it as -1002.
        if (p == null || !verify(json, sig))
            listener.onIabPurchaseFinished(new IabResult(-1003, "Signature verification failed."), p);
        else {
            sStoreOwned.add(p);
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), p);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean owned = sStoreOwned.removeIf(o -> o.getOriginalJson().equals(purchase.getOriginalJson()));
        listener.onConsumeFinished(purchase, new IabResult(owned ? 0 : 8, owned ? "Consumed." : "Item not owned."));
    }

    public void dispose() {
        mPurchaseListener = null;
    }

    // SHA1withRSA check of the purchase data against the app's public key (base64 X.509)
    private boolean verify(String data, String signature) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            s.update(data.getBytes("UTF-8"));
            return s.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
