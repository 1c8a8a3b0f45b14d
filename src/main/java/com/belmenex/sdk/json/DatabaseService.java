package com.belmenex.sdk.json;

import android.content.Context;

import com.belmenex.json.DatabaseClient;

/**
 * The Belmenex database client under the name the IAP code imports.
 */
public class DatabaseService extends DatabaseClient {

	/**
	 * Adds no methods. The constructor accepts only this subtype of ResponseListener.
	 */
	public interface Listener extends ResponseListener {
	}

	public DatabaseService(Context context, Listener listener) {
		super(context, listener);
	}
}
