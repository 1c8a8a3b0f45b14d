// Stand-in for the Google Play Billing v2 sample's Consts (ProGuard name a_2): purchase states and response codes.
package com.android.vending.billing;

public class a_2 {
    public enum a_3 {
        PURCHASED, CANCELED, REFUNDED;

        public static a_3 a(int index) {
            a_3[] values = values();
            return index < 0 || index >= values.length ? CANCELED : values[index];
        }
    }

    public enum b_2 {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
    }
}
