/*
 * Parses the destination file into a LeaderboardList for a get-nearest reply and passes it to the
 * listener with the user_data sent in the request.
 */
package com.belmenex.json;

import android.os.Bundle;

import com.belmenex.json.DatabaseClient.ResponseDispatcher;
import com.belmenex.json.DatabaseClient.ResponseListener;

class LeaderBoardNearestAction extends ResponseDispatcher {

	final DatabaseClient parent;
	
	LeaderBoardNearestAction(DatabaseClient parent) {
		parent.super();
		this.parent = parent;
	}
	
	@Override
	public void handleResponse(Bundle b, ResponseListener delegate, int user_data) {
		delegate.LeaderBoard_GetNearest_Response(new LeaderboardList(b.getString("destination")), user_data);
	}

}
