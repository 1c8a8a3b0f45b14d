// Stands in for the engine's side of IAPManager's native methods: each call Java makes into the
// engine is recorded as "name args" (arrays as [a, b]) for the tests to read.
package com.zenlelor.iap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(IAPManager.class)
public class ShadowIAPManager {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    static void rec(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name);
        for (Object a : args) sb.append(' ').append(a instanceof Object[] ? Arrays.toString((Object[]) a) : a);
        calls.add(sb.toString());
    }

    /** Waits up to 10 s for a recorded call starting with prefix. */
    public static String await(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (String c : calls) if (c.startsWith(prefix)) return c;
            Thread.sleep(50);
        }
        throw new AssertionError("no call " + prefix + " in " + calls);
    }

    @Implementation protected static void nativeFailedTransactionCallback(String idProduct, int error) { rec("nativeFailedTransactionCallback", idProduct, error); }
    @Implementation protected static void nativePurchaseTransactionCallback(String idProduct) { rec("nativePurchaseTransactionCallback", idProduct); }
    @Implementation protected static void nativeRestoreTransactionCallback(String idProduct) { rec("nativeRestoreTransactionCallback", idProduct); }
    @Implementation protected static void nativePurchaseReceiptCallback(String idProduct, String receipt, String signature) { rec("nativePurchaseReceiptCallback", idProduct, receipt, signature); }
    @Implementation protected static void nativeSetPricesCallback(String[] prices) { rec("nativeSetPricesCallback", (Object) prices); }
    @Implementation protected static void nativeSetCurrencyCallback(String currency) { rec("nativeSetCurrencyCallback", currency); }
    @Implementation protected static void nativeOnCreate() { rec("nativeOnCreate"); }
    @Implementation protected static void nativeOnDestroy() { rec("nativeOnDestroy"); }
    @Implementation protected static void nativeRequestSetup() { rec("nativeRequestSetup"); }
    @Implementation protected static void nativeCheckProductsStateSuccesCallback() { rec("nativeCheckProductsStateSuccesCallback"); }
    @Implementation protected static void nativeCheckProductsStateFailedCallback(boolean noConnectivity) { rec("nativeCheckProductsStateFailedCallback", noConnectivity); }
    @Implementation protected static void nativeSaveLocalPricesAndCurrency() { rec("nativeSaveLocalPricesAndCurrency"); }
    @Implementation protected static void nativeProcessResponsePOST(String receipt, int responseCode) { rec("nativeProcessResponsePOST", responseCode, receipt); }
    @Implementation protected static void nativePurchaseReceiptValidationCallback(String purchaseData) { rec("nativePurchaseReceiptValidationCallback", purchaseData); }
    @Implementation protected static void nativeIsApplicationInSandbox(boolean in) { rec("nativeIsApplicationInSandbox", in); }
    @Implementation protected static void nativePingResponseCallback(boolean result) { rec("nativePingResponseCallback", result); }
}
