// Stand-in for the Amazon IAP v2 Receipt (ProGuard name f): b() sku, c() type, d()/e() purchase/cancel dates, g() canceled.
package com.amazon.device.iap.model;

import java.util.Date;

public class f {
    public enum Type { CONSUMABLE, ENTITLED, SUBSCRIPTION }

    private final String mSku;
    private final Type mType;
    private final Date mPurchaseDate, mCancelDate;

    public f(String sku, Type type, Date purchaseDate, Date cancelDate) {
        mSku = sku;
        mType = type;
        mPurchaseDate = purchaseDate;
        mCancelDate = cancelDate;
    }

    public String b() { return mSku; }
    public Type c() { return mType; }
    public Date d() { return mPurchaseDate; }
    public Date e() { return mCancelDate; }
    public boolean g() { return mCancelDate != null; }
}
