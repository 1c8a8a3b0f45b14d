/*
 * Builds a ProductsResponse from the reply file named by destination and hands it, with the
 * caller's user_data, to the items-for-purchase callback.
 */
package com.belmenex.json;

import android.os.Bundle;

import com.belmenex.json.DatabaseClient.ResponseDispatcher;
import com.belmenex.json.DatabaseClient.ResponseListener;

class GetItemsForPurchaseAction extends ResponseDispatcher {

	final DatabaseClient parent;
	
	GetItemsForPurchaseAction(DatabaseClient parent) {
		parent.super();
		this.parent = parent;
	}
	
	@Override
	public void handleResponse(Bundle b, ResponseListener delegate, int user_data) {
		delegate.InAppPurchase_GetItemsForPurchase_Response(new ProductsResponse(b.getString("destination")), user_data);
	}

}
