/*
 * Wraps an org.json array so that each read turns the checked JSONException into
 * IllegalArgumentException. get passes values through JsonObject.wrap, so nested objects and
 * arrays come back wrapped and JSON null comes back as Java null.
 */
package app.json;

import org.json.JSONArray;
import org.json.JSONException;

/** A JSON array over org.json that throws only unchecked exceptions; nested values come wrapped. */
public class JsonArray {
    private final JSONArray json;

    JsonArray(JSONArray json) {
        this.json = json;
    }

    public int length() {
        return json.length();
    }

    public Object get(int index) {
        try {
            return JsonObject.wrap(json.get(index));
        } catch (JSONException e) {
            // The JSONException is kept as the cause, so its message still says which index
            // failed.
            throw new IllegalArgumentException(e);
        }
    }

    public JsonArray getJSONArray(int index) {
        try {
            return new JsonArray(json.getJSONArray(index));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public double getDouble(int index) {
        try {
            return json.getDouble(index);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
