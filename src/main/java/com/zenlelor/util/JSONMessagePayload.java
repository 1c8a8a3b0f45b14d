package com.zenlelor.util;

import android.graphics.Color;

import org.json.JSONObject;

/** Typed reads of a JSON message; a missing or unreadable key gives null, 0 or false. */
public class JSONMessagePayload {
	private final JSONObject json;

	public JSONMessagePayload(JSONObject json) {
		this.json = json;
	}

	public String getPayloadStringValue(String key) {
		// A key holding JSON null gives null here, not the text "null" that optString would
		// return.
		return json.has(key) && !json.isNull(key) ? json.optString(key) : null;
	}

	public int getPayloadIntValue(String key) {
		// This is a narrowing cast, so a value beyond int range wraps: 4294967297 becomes 1.
		return (int) getPayloadLongValue(key);
	}

	public long getPayloadLongValue(String key) {
		return json.optLong(key, 0);
	}

	public float getPayloadFloatValue(String key) {
		return (float) json.optDouble(key, 0);
	}

	public boolean getPayloadBooleanValue(String key) {
		String v = getPayloadStringValue(key);
		// Only "1" or "true" in any case counts as true. "yes", "0" and a missing key all give
		// false.
		return "1".equals(v) || "true".equalsIgnoreCase(v);
	}

	/** A colour as "#RRGGBB", "#AARRGGBB" or a colour name; 0 when missing or unreadable. */
	public int getPayloadColorValue(String key) {
		try {
			return Color.parseColor(getPayloadStringValue(key));
		} catch (Exception e) {
			// A missing key also ends here, because parseColor is handed null.
			return 0;
		}
	}
}
