/*
 * Base for key handlers: parseObject calls handleObject, handleArray or handleValue by value kind;
 * defaults do nothing, so an unoverridden kind is ignored.
 */
package com.belmenex.json;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonHandler {
	void handleObject ( JsonParser j, JSONObject o, Object parent, String key ) { };
	void handleValue ( JsonParser j, Object value, Object parent, String key ) { };
	void handleArray ( JsonParser j, JSONArray array, Object parent, String key ) { };
	Object newItem ( Object parent ) { return null; };
}
