package com.zenlelor.nusdk.alertwindow;

import android.graphics.Bitmap;

import java.util.HashMap;

/** The images of the more-games list kept in memory, shared by the loader threads. */
class MemoryCache {
	/**
	 * Unbounded: entries stay until clear(). Synchronized because the loader threads share it.
	 */
	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	synchronized Bitmap get(String url) {
		return cache.get(url);
	}

	synchronized void put(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}

	synchronized void clear() {
		cache.clear();
	}
}
