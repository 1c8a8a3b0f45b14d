/*
 * Passes a game-event response's error code straight to the listener; core.super() makes core the
 * enclosing ServiceCore instance.
 */
package com.belmenex.json;

import android.os.Bundle;

class GameEventResponseCallback extends ServiceCore.ResponseHandler {

	GameEventResponseCallback(ServiceCore core) {
		core.super();
	}
	
	@Override
	public void onResponse(Bundle nRequestParams, ServiceCore.Listener caller, int errorCode)
	{
		caller.Analytics_GameEvent_Response(errorCode);
	}
}
