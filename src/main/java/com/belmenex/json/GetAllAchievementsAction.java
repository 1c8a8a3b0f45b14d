/*
 * Turns a successful get-all-achievements reply into an AchievementList read from the destination
 * path and passes it with user_data to the listener; parent.super() supplies the enclosing
 * instance that ResponseDispatcher needs.
 */
package com.belmenex.json;

import android.os.Bundle;

import com.belmenex.json.DatabaseClient.ResponseDispatcher;
import com.belmenex.json.DatabaseClient.ResponseListener;

class GetAllAchievementsAction extends ResponseDispatcher {

	final DatabaseClient parent;
	
	GetAllAchievementsAction(DatabaseClient parent) {
		parent.super();
		this.parent = parent;
	}
	
	@Override
	public void handleResponse(Bundle b, ResponseListener delegate, int user_data) {
		delegate.Achievement_GetAllAchievements_Response(new AchievementList(b.getString("destination")), user_data);
	}

}
