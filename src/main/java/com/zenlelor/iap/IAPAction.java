/*
 * Holds one request of the Type kinds plus a map of extra parameters that stays null until
 * putExtraParam first writes, so getExtraParam returns null both for a missing key and when no map
 * exists yet.
 */
package com.zenlelor.iap;

import java.util.HashMap;

/**
 * A queued Samsung IAP request: its type and optional extra parameters.
 */
public class IAPAction {

	public enum Type {
		GetItems, Restore, Purchase
	}

	private final Type mType;
	private HashMap<String, Object> mExtraParams;

	public IAPAction(Type type, HashMap<String, Object> extraParams) {
		mType = type;
		mExtraParams = extraParams;
	}

	public Type getType() {
		return mType;
	}

	public Object getExtraParam(String key) {
		return mExtraParams == null ? null : mExtraParams.get(key);
	}

	public void putExtraParam(String key, Object value) {
		if (mExtraParams == null)
			mExtraParams = new HashMap<String, Object>();
		mExtraParams.put(key, value);
	}
}
