/*
 * Reads the reply file through PurchasedItemUrlReader and passes the first product's URL, or an
 * empty string when no product is listed, to the listener with user_data.
 */
package com.belmenex.json;

import android.os.Bundle;

import com.belmenex.json.DatabaseClient.ResponseDispatcher;
import com.belmenex.json.DatabaseClient.ResponseListener;

class GetPurchasedItemUrlAction extends ResponseDispatcher {

	final DatabaseClient parent;
	
	GetPurchasedItemUrlAction(DatabaseClient parent) {
		parent.super();
		this.parent = parent;
	}
	
	@Override
	public void handleResponse(Bundle b, ResponseListener delegate, int user_data) {
		delegate.InAppPurchase_GetPurchasedItemURL_Response(parent.new PurchasedItemUrlReader(b.getString("destination")).getUrl(), user_data);
	}

}
