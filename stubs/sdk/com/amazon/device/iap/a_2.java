// Stand-in for the Amazon In-App Purchasing v2 PurchasingListener (ProGuard name a_2).
package com.amazon.device.iap;

import com.amazon.device.iap.model.b_2;
import com.amazon.device.iap.model.d;
import com.amazon.device.iap.model.e;
import com.amazon.device.iap.model.i;

public interface a_2 {
    void onUserDataResponse(i response);

    void onProductDataResponse(b_2 response);

    void onPurchaseResponse(d response);

    void onPurchaseUpdatesResponse(e response);
}
