/*
 * Reports a purchase as successful only when PurchaseResultReader finds success true and action
 * CLOSEPAYMENT in the reply file; otherwise the listener gets false.
 */
package com.belmenex.json;

import android.os.Bundle;

import com.belmenex.json.DatabaseClient.ResponseDispatcher;
import com.belmenex.json.DatabaseClient.ResponseListener;

class PurchaseItemAction extends ResponseDispatcher {

	final DatabaseClient parent;
	
	PurchaseItemAction(DatabaseClient parent) {
		parent.super();
		this.parent = parent;
	}
	
	@Override
	public void handleResponse(Bundle b, ResponseListener delegate, int user_data) {
		delegate.InAppPurchase_PurchaseItem_Response(parent.new PurchaseResultReader(b.getString("destination")).isSuccess(), user_data);
	}

}
