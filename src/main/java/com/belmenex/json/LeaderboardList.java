/*
 * Loads leaderboard entries from the body.leaderBoard array of the JSON on a file's first line,
 * one LeaderboardEntry per element, all inside the constructor. Failures are logged, never thrown,
 * leaving whatever entries were parsed so far.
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

public class LeaderboardList {
	public class LeaderboardEntry {
		int avatarId;
		String playTag;
		int score;
		int position;

		/**
		 * Keys are read in order; a missing one logs an error and leaves later fields at 0 or
		 * null, yet the entry is still added.
		 */
		LeaderboardEntry(JSONObject json_object) {
			try {
				avatarId = json_object.getInt("avatarId");
				playTag = json_object.getString("userPlayTag");
				score = json_object.getInt("score");
				position = json_object.getInt("position");
			} catch (JSONException e) {
				Log.d("BelmeNex", "JSON error: exception = " + e.toString());
			}
		}
	}

	Vector<LeaderboardEntry> entries;
	
	LeaderboardList(String json_file) {
		entries = new Vector<LeaderboardEntry>();
		
		// parse file
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(json_file));
			String json_text = reader.readLine();
			if (json_text == null) {
				Log.d("BelmeNex", "JSON error: file is empty");
				// Returning inside try still runs the finally block, so the reader is closed on
				// this early exit.
				return;
			}
			JSONObject json_object = new JSONObject(json_text);
			JSONObject body = json_object.getJSONObject("body");
			JSONArray dataA = body.getJSONArray("leaderBoard");
			for(int i = 0; i < dataA.length(); i++) {
				JSONObject node = dataA.getJSONObject(i);
				entries.add(new LeaderboardEntry(node));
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
