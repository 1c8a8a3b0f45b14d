/*
 * Builds a ProductsResponse from the destination file of a successful purchased-items reply and
 * hands it to the listener along with the echoed user_data.
 */
package com.belmenex.json;

import android.os.Bundle;

import com.belmenex.json.DatabaseClient.ResponseDispatcher;
import com.belmenex.json.DatabaseClient.ResponseListener;

class GetPurchasedItemsAction extends ResponseDispatcher {

	final DatabaseClient parent;
	
	GetPurchasedItemsAction(DatabaseClient parent) {
		parent.super();
		this.parent = parent;
	}
	
	@Override
	public void handleResponse(Bundle b, ResponseListener delegate, int user_data) {
		delegate.InAppPurchase_GetPurchasedItems_Response(new ProductsResponse(b.getString("destination")), user_data);
	}

}
