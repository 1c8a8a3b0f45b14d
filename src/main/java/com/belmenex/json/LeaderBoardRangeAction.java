/*
 * Parses the destination file into a LeaderboardList for a get-range reply and passes it to the
 * listener with the request's user_data.
 */
package com.belmenex.json;

import android.os.Bundle;

import com.belmenex.json.DatabaseClient.ResponseDispatcher;
import com.belmenex.json.DatabaseClient.ResponseListener;

class LeaderBoardRangeAction extends ResponseDispatcher {

	final DatabaseClient parent;
	
	LeaderBoardRangeAction(DatabaseClient parent) {
		parent.super();
		this.parent = parent;
	}
	
	@Override
	public void handleResponse(Bundle b, ResponseListener delegate, int user_data) {
		delegate.LeaderBoard_GetRange_Response(new LeaderboardList(b.getString("destination")), user_data);
	}

}
