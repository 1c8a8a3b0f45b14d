/*
 * Acknowledges a set-achievement-complete reply by ignoring the bundle's contents and passing only
 * the request's user_data to the listener.
 */
package com.belmenex.json;

import android.os.Bundle;

import com.belmenex.json.DatabaseClient.ResponseDispatcher;
import com.belmenex.json.DatabaseClient.ResponseListener;

class SetAchievementCompleteAction extends ResponseDispatcher {

	final DatabaseClient parent;
	
	SetAchievementCompleteAction(DatabaseClient parent) {
		parent.super();
		this.parent = parent;
	}
	
	@Override
	public void handleResponse(Bundle b, ResponseListener delegate, int user_data) {
		delegate.Achievement_SetAchievementComplete_Response(user_data);
	}

}
