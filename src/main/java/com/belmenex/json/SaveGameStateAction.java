/*
 * Acknowledges a save-game-state reply by ignoring the bundle's contents and passing only the
 * request's user_data to the listener.
 */
package com.belmenex.json;

import android.os.Bundle;

import com.belmenex.json.DatabaseClient.ResponseDispatcher;
import com.belmenex.json.DatabaseClient.ResponseListener;

class SaveGameStateAction extends ResponseDispatcher {

	final DatabaseClient parent;
	
	SaveGameStateAction(DatabaseClient parent) {
		parent.super();
		this.parent = parent;
	}
	
	@Override
	public void handleResponse(Bundle b, ResponseListener delegate, int user_data) {
		delegate.Game_SaveState_Response(user_data);
	}

}
