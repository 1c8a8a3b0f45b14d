/*
 * Handles the Analytics_GameEvent response by passing the bundle and user data to a
 * GameEventResponseCallback, which notifies the listener's Analytics_GameEvent_Response.
 */
package com.belmenex.json;

import android.os.Bundle;

import com.belmenex.json.DatabaseClient.ResponseDispatcher;
import com.belmenex.json.DatabaseClient.ResponseListener;

/**
 * The Analytics_GameEvent handler: hands the response to GameEventResponseCallback.
 */
class SaveGameEventAction extends ResponseDispatcher {

	final GameEventResponseCallback callback = new GameEventResponseCallback(new ServiceCore());

	SaveGameEventAction(DatabaseClient parent) {
		// ResponseDispatcher is an inner class of DatabaseClient, so each instance is bound to the
		// given parent.
		parent.super();
	}

	@Override
	public void handleResponse(Bundle b, ResponseListener delegate, int user_data) {
		callback.onResponse(b, delegate::Analytics_GameEvent_Response, user_data);
	}
}
