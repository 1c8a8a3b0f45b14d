// Stand-in for the Samsung IAP 2 helper's ItemVO: one item of the store's item list.
package com.zenlelor.iap.samsung.vo;

public class ItemVO {
    private final String mItemId, mItemName, mItemDesc, mCurrencyUnit;
    private final Double mItemPrice;

    /**
     * Takes each field directly, where the real ItemVO parses them from the store's JSON.
     */
    public ItemVO(String itemId, String itemName, String itemDesc, double itemPrice, String currencyUnit) {
        mItemId = itemId;
        mItemName = itemName;
        mItemDesc = itemDesc;
        mItemPrice = itemPrice;
        mCurrencyUnit = currencyUnit;
    }

    public String getItemId() { return mItemId; }
    public String getItemName() { return mItemName; }
    public String getItemDesc() { return mItemDesc; }
    public Double getItemPrice() { return mItemPrice; }
    public String getCurrencyUnit() { return mCurrencyUnit; }
}
