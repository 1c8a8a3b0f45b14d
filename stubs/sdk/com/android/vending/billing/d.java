// Stand-in for the Google Play Billing v2 sample's PurchaseDatabase (ProGuard name d): the local
// SQLite history of purchase states and order ids.
package com.android.vending.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class d {
    private final SQLiteOpenHelper mHelper;

    public d(Context context) {
        mHelper = new SQLiteOpenHelper(context, "purchase.db", null, 1) {
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE history (_id TEXT PRIMARY KEY, state INTEGER, productId TEXT, purchaseTime INTEGER, developerPayload TEXT)");
            }

            public void onUpgrade(SQLiteDatabase db, int from, int to) {
            }
        };
    }

    void a(String orderId, String productId, a_2.a_3 state, long purchaseTime, String developerPayload) {
        ContentValues v = new ContentValues();
        v.put("_id", orderId);
        v.put("state", state.ordinal());
        v.put("productId", productId);
        v.put("purchaseTime", purchaseTime);
        v.put("developerPayload", developerPayload);
        mHelper.getWritableDatabase().replace("history", null, v);
    }

    /** Last purchase state of the product, -1 when it has none. */
    public int a(String productId) {
        String s = last(productId, "state");
        return s == null ? -1 : Integer.parseInt(s);
    }

    /** Order id of the product's last purchase, or null. */
    public String b(String productId) {
        return last(productId, "_id");
    }

    public void a() {
        mHelper.close();
    }

    private String last(String productId, String column) {
        Cursor c = mHelper.getReadableDatabase().query("history", new String[] {column}, "productId=?",
                new String[] {productId}, null, null, "purchaseTime DESC", "1");
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
