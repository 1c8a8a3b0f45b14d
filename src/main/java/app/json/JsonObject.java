package app.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object over org.json that throws only unchecked exceptions; nested values come wrapped. */
public class JsonObject {
    private final JSONObject json;

    /**
     * Text that doesn't parse as a JSON object throws IllegalArgumentException.
     */
    public JsonObject(String text) {
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    JsonObject(JSONObject json) {
        this.json = json;
    }

    /** The value of key (JsonObject, JsonArray, String, Number or Boolean), or null when absent or null. */
    public Object opt(String key) {
        return wrap(json.opt(key));
    }

    /**
     * Throws IllegalArgumentException when key is absent or its value is not an array.
     */
    public JsonArray getJSONArray(String key) {
        try {
            return new JsonArray(json.getJSONArray(key));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * JSONObject.NULL becomes null, so callers only ever test for null. Values that are not
     * objects or arrays pass through as they are.
     */
    static Object wrap(Object value) {
        if (value instanceof JSONObject) {
            return new JsonObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return new JsonArray((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }
}
