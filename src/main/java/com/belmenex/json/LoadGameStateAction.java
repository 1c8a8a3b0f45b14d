/*
 * Decodes the saved game state from the reply file through GameStateReader and passes the
 * resulting stream, which is null if reading or parsing failed, to the listener.
 */
package com.belmenex.json;

import android.os.Bundle;

import com.belmenex.json.DatabaseClient.ResponseDispatcher;
import com.belmenex.json.DatabaseClient.ResponseListener;

class LoadGameStateAction extends ResponseDispatcher {

	final DatabaseClient parent;
	
	LoadGameStateAction(DatabaseClient parent) {
		parent.super();
		this.parent = parent;
	}
	
	@Override
	public void handleResponse(Bundle b, ResponseListener delegate, int user_data) {
		delegate.Game_LoadState_Response(parent.new GameStateReader(delegate).readGameState(b.getString("destination")), user_data);
	}

}
