// Stand-in for the Amazon IAP v2 Product: a() sku, b() type, c() description, d() price, e() title.
package com.amazon.device.iap.model;

public class Product {
    private final String mSku, mDescription, mPrice, mTitle;
    private final f.Type mType;

    public Product(String sku, f.Type type, String description, String price, String title) {
        mSku = sku;
        mType = type;
        mDescription = description;
        mPrice = price;
        mTitle = title;
    }

    public String a() { return mSku; }
    public f.Type b() { return mType; }
    public String c() { return mDescription; }
    public String d() { return mPrice; }
    public String e() { return mTitle; }
}
