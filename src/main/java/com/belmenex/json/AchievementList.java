/*
 * Loads achievements from a JSON file whose first line holds an object with body.achievements,
 * building one Achievement2 per array element into a vector. All parsing happens in the
 * constructor, and failures are logged, not thrown, so callers get whatever entries were built
 * before a failure, possibly none.
 */
package com.belmenex.json;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementList {
    public class Achievement2 {
        int id;
        String type;
        String name;
        String description;
        int xpValue;
        String fileName;
        String fileUrl;
        int owner;

        /**
         * Keys are read in the order below; the first missing or mistyped key stops the rest,
         * leaving later fields at 0 or null, yet the half-filled object is still added to the
         * list.
         */
        Achievement2(JSONObject json_object) {
            try {
                id = json_object.getInt("id");
                type = json_object.getString("achievementType");
                name = json_object.getString("achievementName");
                description = json_object.getString("description");
                xpValue = json_object.getInt("xpValue");
                fileName = json_object.getString("fileName");
                fileUrl = json_object.getString("fileUrl");
                owner = json_object.getInt("isCurrentUserOwner");
            } catch (JSONException e) {
                Log.d("BelmeNex", "JSON error: exception = " + e.toString());
            }
        }
    }
    
    Vector<Achievement2> achievements;
    
    AchievementList(String json_file) {
        achievements = new Vector<Achievement2>();
        
        // parse file
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(json_file));
            // Only the first line is read, so the whole document must sit on one line; an empty
            // file gives null, which becomes "" and fails as a JSONException.
            String json_text = reader.readLine();
            JSONObject json_object = new JSONObject(json_text != null ? json_text : "");
            JSONObject body = json_object.getJSONObject("body");
            JSONArray dataA = body.getJSONArray("achievements");
            for(int i = 0; i < dataA.length(); i++) {
                 JSONObject node = dataA.getJSONObject(i);
                 achievements.add(new Achievement2(node));
            }
        } catch (IOException e) {
            Log.d("BelmeNex", "File IO Error: exception = " + e.toString());
        } catch (JSONException e) {
            Log.d("BelmeNex", "JSON error: exception = " + e.toString());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Log.d("BelmeNex", "json_file.close (): File IO Error: exception = " + e.toString());
            }
        }

    }
}
