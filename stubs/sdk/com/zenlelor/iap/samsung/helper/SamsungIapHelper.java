// Stand-in for the Samsung IAP 2 helper (SamsungIapHelper). The Samsung IAP app is looked up in the
// package manager; the store's item list, inbox and the purchase ids its server issued are empty
// unless a test fills them, so a payment result only verifies when the test's store issued its id.
package com.zenlelor.iap.samsung.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zenlelor.iap.samsung.vo.ErrorVO;
import com.zenlelor.iap.samsung.vo.InBoxVO;
import com.zenlelor.iap.samsung.vo.ItemVO;
import com.zenlelor.iap.samsung.vo.PurchaseVO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SamsungIapHelper {
    public static final String IAP_PACKAGE_NAME = "com.sec.android.iap";

    /** The store's side: its item list, the owned (inbox) items and the purchase ids it issued. */
    public static final ArrayList<ItemVO> sItems = new ArrayList<ItemVO>();
    public static final ArrayList<InBoxVO> sInbox = new ArrayList<InBoxVO>();
    public static final Set<String> sIssuedPurchaseIds = new HashSet<String>();

    public interface OnInitIapListener { void onSucceedInitIap(); }
    public interface OnGetItemListListener { void onFinishedGetItemList(boolean isSucceed, ErrorVO errorVO, ArrayList<ItemVO> list); }
    public interface OnGetInboxListListener { void OnFinishedGetInboxList(boolean isSucceed, ErrorVO errorVO, ArrayList<InBoxVO> list); }
    public interface OnPurchaseFinishedListener { void OnFinishedPurchase(boolean isSucceed, String itemId); }
    public interface OnIapBindListener { void onBindIapFinished(int result); }

    private static SamsungIapHelper sInstance;
    private Context mContext;
    private int mMode;
    private OnInitIapListener mInitListener;
    private OnGetItemListListener mItemListListener;
    private OnGetInboxListListener mInboxListener;
    private OnPurchaseFinishedListener mPurchaseListener;
    private ProgressDialog mProgressDialog;

    public static SamsungIapHelper getInstance(Context context, int mode) {
        if (sInstance == null) sInstance = new SamsungIapHelper();
        sInstance.mContext = context;
        sInstance.mMode = mode;
        return sInstance;
    }

    public void setOnInitIapListener(OnInitIapListener l) { mInitListener = l; }
    public void setOnGetItemListListener(OnGetItemListListener l) { mItemListListener = l; }
    public void setOnGetInboxListListener(OnGetInboxListListener l) { mInboxListener = l; }
    public void setPurchaseFinishedListener(OnPurchaseFinishedListener l) { mPurchaseListener = l; }

    public void showIapDialog(final Activity activity, String title, String message, final boolean finishActivity, final Runnable onClick) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (onClick != null) onClick.run();
                    if (finishActivity) activity.finish();
                }).show();
    }

    public boolean isInstalledIapPackage(Context context) {
        try {
            context.getPackageManager().getPackageInfo(IAP_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The real helper compares the package's signature with Samsung's; here it must at least be signed. */
    public boolean isValidIapPackage(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(IAP_PACKAGE_NAME, PackageManager.GET_SIGNATURES).signatures.length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public void installIapPackage(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/" + IAP_PACKAGE_NAME)));
    }

    public void showProgressDialog(Context context) {
        mProgressDialog = ProgressDialog.show(context, "", "", true);
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }

    public void startAccountActivity(Activity activity) {
        activity.startActivityForResult(new Intent().setComponent(
                new ComponentName(IAP_PACKAGE_NAME, IAP_PACKAGE_NAME + ".activity.AccountActivity")), 2);
    }

    public void bindIapService(OnIapBindListener listener) {
        // Calls back at once without binding any service: 0 when isValidIapPackage passes, 2
        // otherwise.
        listener.onBindIapFinished(isValidIapPackage(mContext) ? 0 : 2);
    }

    public void safeInitIap(Activity activity) {
        // Reports success at once and ignores the activity; no request reaches the IAP app.
        mInitListener.onSucceedInitIap();
    }

    public void safeGetItemList(Activity activity, String groupId, int startNum, int endNum, String itemType) {
        // Answers at once from sItems, ignoring the group id and item type, and always with error
        // code 0.
        mItemListListener.onFinishedGetItemList(true, new ErrorVO(0, ""), range(sItems, startNum, endNum));
    }

    public void safeGetItemInboxTask(Activity activity, String groupId, int startNum, int endNum, String startDate, String endDate) {
        // Answers at once from sInbox, ignoring the group id and both dates.
        mInboxListener.OnFinishedGetInboxList(true, new ErrorVO(0, ""), range(sInbox, startNum, endNum));
    }

    public void startPurchase(Activity activity, int requestCode, String groupId, String itemId) {
        activity.startActivityForResult(new Intent().setComponent(
                new ComponentName(IAP_PACKAGE_NAME, IAP_PACKAGE_NAME + ".activity.PaymentMethodListActivity"))
                .putExtra("THIRD_PARTY_NAME", activity.getPackageName()).putExtra("ITEM_GROUP_ID", groupId)
                .putExtra("ITEM_ID", itemId).putExtra("IAP_MODE", mMode), requestCode);
    }

    public void verifyPurchaseResult(Activity activity, PurchaseVO purchase) {
        boolean verified = sIssuedPurchaseIds.contains(purchase.getPurchaseId());
        if (verified) sInbox.add(new InBoxVO(purchase.getItemId()));
        mPurchaseListener.OnFinishedPurchase(verified, purchase.getItemId());
    }

    /**
     * Empty here, since no work runs in the background, so there is nothing to cancel.
     */
    public void stopRunningTask() {
    }

    // items startNum..endNum (1-based) of the list
    private static <T> ArrayList<T> range(List<T> list, int startNum, int endNum) {
        return new ArrayList<T>(list.subList(Math.min(startNum - 1, list.size()), Math.min(endNum, list.size())));
    }
}
