// Stand-in for the Samsung IAP 2 helper's InBoxVO: one purchased item of the inbox list.
package com.zenlelor.iap.samsung.vo;

public class InBoxVO {
    private final String mItemId;

    public InBoxVO(String itemId) {
        mItemId = itemId;
    }

    public String getItemId() { return mItemId; }
}
