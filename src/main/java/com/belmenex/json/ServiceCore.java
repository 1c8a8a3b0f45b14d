package com.belmenex.json;

import android.os.Bundle;

/**
 * DatabaseClient's older name, with the listener and response handler types GameEventResponseCallback is written against.
 */
class ServiceCore {

	interface Listener {
		void Analytics_GameEvent_Response(int user_data);
	}

	/**
	 * This is an inner class, so an instance needs an enclosing ServiceCore.
	 */
	abstract class ResponseHandler {
		public abstract void onResponse(Bundle b, Listener caller, int user_data);
	}
}
