/*
 * Keeps string tables per language, loaded from asset files, and answers lookups from them. init
 * must run first, because loadStringFile opens assets through the context that init stores.
 */
package com.zenlelor.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

public class LocalizedString {

	/**
	 * String tables per language, read from KEY=text asset files. A key is looked up in the
	 * device language, then in English; a key with no translation is its own text.
	 */
	public static class LocalizedStringManager {
		private static Context context;
		private static final HashMap<String, HashMap<String, String>> tables = new HashMap<String, HashMap<String, String>>();

		public static void init(Context ctx, String path) {
			context = ctx.getApplicationContext();
		}

		/**
		 * Each line splits at its first '='. A line without one, or one that starts with it, is
		 * skipped. The key is trimmed but the value is not, and a literal backslash-n becomes a
		 * newline. A read failure returns false and leaves the stored table for that language
		 * unchanged.
		 */
		public static synchronized boolean loadStringFile(String assetName, Locale locale) {
			HashMap<String, String> table = new HashMap<String, String>();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName), "UTF-8"));
				for (String line; (line = in.readLine()) != null;) {
					int eq = line.indexOf('=');
					if (eq > 0) {
						table.put(line.substring(0, eq).trim(), line.substring(eq + 1).replace("\\n", "\n"));
					}
				}
				in.close();
			} catch (Exception e) {
				return false;
			}
			// Tables are keyed by language alone, so a later file for the same language replaces
			// the earlier one.
			tables.put(locale.getLanguage(), table);
			return true;
		}

		public static String getLocalizedString(String key) {
			return getLocalizedString(key, key);
		}

		public static synchronized String getLocalizedString(String key, String def) {
			for (String lang : new String[] { Locale.getDefault().getLanguage(), "en" }) {
				HashMap<String, String> table = tables.get(lang);
				// A null key matches nothing and falls through to def.
				if (table != null && key != null && table.containsKey(key)) {
					return table.get(key);
				}
			}
			return def;
		}
	}
}
