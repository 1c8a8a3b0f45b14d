/*
 * Reads one line of JSON from a file, then walks it against tables of key bindings, handing each
 * bound value to its handler, which may call back into parseObject or parseArray for nested
 * targets. Nothing is thrown: a read failure leaves the text empty and exceptions are logged.
 */
package com.belmenex.json;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	String json;

	public JsonParser(String json_file) {

		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(json_file));
			// Only the first line is kept; an empty file yields null, which parse later treats as
			// "" and fails on.
			json = reader.readLine();
		} 
		catch (Exception e) { json = ""; } 
		finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception ex) { }
		}
	}

	public void parseArray (JSONArray dataA, JsonHandler array_handler, JsonBinding[] bindings, Object target) {

		try {
			for ( int i = 0; i < dataA.length(); i++ ) {

				// newItem runs before element i is read, so a non-object element still gets an
				// item made before the JSONException ends the loop.
				Object item = array_handler.newItem(target);
				JSONObject node = dataA.getJSONObject(i);
				parseObject (node, bindings, item);
			}
		} catch (JSONException e) {
			Log.d("BelmeNex", "JSON error: exception = " + e.toString());
		}
	}

	// dispatches every non-null key that has a binding to its handler, by value kind
	public void parseObject (JSONObject json_object, JsonBinding[] bindings, Object obj) {

		try {
			Iterator<String> e = json_object.keys();
			while (e.hasNext()) {
				String json_key = e.next();
				if ( !json_object.isNull(json_key) ) {
					for ( JsonBinding b : bindings  ) {
						if ( (json_key.compareTo(b.getKey())) == 0 ) {
							// Kinds are tried object, then array, then scalar; break stops at the
							// first binding with this key.
							JSONObject json_child_object = json_object.optJSONObject(json_key);
							if ( json_child_object != null ) {
								b.getHandler().handleObject( this, json_child_object, obj, b.getKey() ); 
								break;
							}
							else {
								JSONArray json_array = json_object.optJSONArray(json_key);
								if ( json_array != null ) {
									b.getHandler().handleArray( this, json_array, obj, b.getKey() ); 
									break;
								}
								else {
									Object value = json_object.opt(json_key);
									b.getHandler().handleValue( this, value, obj, b.getKey() );
									break;
								}
							}
						}
					}
				}
			}
		} 
		catch (Exception e) {
			// Any handler exception ends this object's remaining keys; a nested parseObject
			// catches its own, cutting short only the inner object.
			Log.d("BelmeNex", "JSON error: exception = " + e.toString());
		}
	}

	public void parse (JsonBinding[] fields, Object object) {

		try {
			JSONObject json_object = new JSONObject(json != null ? json : "");
			parseObject ( json_object, fields, object );
		} catch (JSONException e) {
			Log.d("BelmeNex", "JSON error: exception = " + e.toString());
		}
	}
}
