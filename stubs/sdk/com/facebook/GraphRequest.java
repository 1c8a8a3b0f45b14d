package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's GraphRequest. The Graph is an in-memory map of paths to the
 * objects a test puts there (put); a GET answers with that object, a DELETE removes it, and a
 * missing object or access token answers with an error. Callbacks run when executeAsync is called.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(org.json.JSONArray objects, GraphResponse response);
    }

    private static final Map<String, JSONObject> graph = new HashMap<>();

    private AccessToken accessToken;
    private String graphPath;
    private Bundle parameters;
    private HttpMethod method = HttpMethod.GET;
    private Callback callback;

    /** Puts an object at a Graph path such as "me" or "me/friends". */
    public static void put(String path, JSONObject object) {
        graph.put(path, object);
    }

    public static void reset() {
        graph.clear();
    }

    public GraphRequest() {
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.method = method;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, r -> callback.onCompleted(r.getJSONObject(), r));
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET,
                r -> callback.onCompleted(r.getJSONObject() == null ? null : r.getJSONObject().optJSONArray("data"), r));
    }

    public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String id, Callback callback) {
        return new GraphRequest(accessToken, id, null, HttpMethod.DELETE, callback);
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    /**
     * The parameters are kept but never read, so fields asked for do not change the reply, unlike
     * the SDK.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Runs the request and its callback at once on the calling thread and returns nothing, unlike
     * the SDK, which sends the request in the background, returns a GraphRequestAsyncTask and
     * calls back on the main thread.
     */
    public void executeAsync() {
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        JSONObject object = accessToken == null ? null : method == HttpMethod.DELETE ? graph.remove(path) : graph.get(path);
        GraphResponse response;
        if (object == null) {
            response = new GraphResponse(null, new FacebookRequestError(accessToken == null ? "no access token" : "unknown path " + path));
        } else if (method == HttpMethod.DELETE) {
            try {
                response = new GraphResponse(new JSONObject().put("success", true), null);
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        } else {
            response = new GraphResponse(object, null);
        }
        if (callback != null) {
            callback.onCompleted(response);
        }
    }
}
