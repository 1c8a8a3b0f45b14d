// Stands in for the Belmenex database service app: answers a DATABASE_REQUEST_INTENT the way the
// service does, writing the reply JSON to a file (first line) and sending id/request_id/user_data/
// destination to the request's "response" Messenger. Products, owned items and the items that can
// be paid for come from the test; any other purchase is refused ("payment can not be made").
package com.belmenex.json;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import java.io.File;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class BelmenexDatabaseService {
    public final Map<Integer, String> products = new LinkedHashMap<>();
    public final Set<Integer> owned = new TreeSet<>();
    public final Set<Integer> payable = new TreeSet<>();

    public void addProduct(int id, String name, double cost, String currency) {
        products.put(id, "{\"id\":" + id + ",\"name\":\"" + name + "\",\"description\":\"" + name
                + "\",\"url\":\"\",\"cost\":" + cost + ",\"currency\":\"" + currency + "\"}");
    }

    public void answer(Context context, Intent request) throws Exception {
        int requestId = request.getIntExtra("request_id", -1);
        Bundle b = new Bundle();
        b.putInt("request_id", requestId);
        b.putInt("user_data", request.getIntExtra("user_data", 0));
        String body = null;
        if (requestId == DatabaseClient.RequestType.InAppPurchase_GetItemsForPurchase.ordinal()) {
            body = list(products.keySet());
        } else if (requestId == DatabaseClient.RequestType.InAppPurchase_GetPurchasedItems.ordinal()) {
            body = list(owned);
        } else if (requestId == DatabaseClient.RequestType.InAppPurchase_PurchaseItem.ordinal()) {
            int item = Integer.parseInt(request.getStringExtra("itemid"));
            if (payable.contains(item)) {
                owned.add(item);
                body = "{\"body\":{\"success\":true,\"action\":\"CLOSEPAYMENT\"}}";
            } else {
                b.putString("error_code", "server_error");
                b.putString("extra", "payment can not be made");
            }
        } else {
            b.putString("error_code", "unsupported_request");
            b.putString("extra", request.getStringExtra("request"));
        }
        b.putInt("id", body == null ? 2 : 1);
        if (body != null) {
            File f = File.createTempFile("belmenex", ".json", context.getCacheDir());
            try (FileWriter w = new FileWriter(f)) {
                w.write(body);
            }
            b.putString("destination", f.getPath());
        }
        Message m = Message.obtain();
        m.setData(b);
        ((Messenger) request.getParcelableExtra("response")).send(m);
    }

    private String list(Set<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) {
            if (!products.containsKey(id)) continue;
            if (sb.length() > 0) sb.append(',');
            sb.append(products.get(id));
        }
        return "{\"body\":{\"success\":true,\"message\":\"ok\",\"products\":[" + sb + "]}}";
    }
}
