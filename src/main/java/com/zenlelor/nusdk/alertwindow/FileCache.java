package com.zenlelor.nusdk.alertwindow;

import android.content.Context;

import java.io.File;

/** The images of the more-games list kept in the app cache dir, one file per url. */
class FileCache {
	private final File dir;

	FileCache(Context context) {
		dir = new File(context.getCacheDir(), "mng");
		dir.mkdirs();
	}

	File getFile(String url) {
		// Files are named by the url's hash, so two urls with equal hashes share one file.
		return new File(dir, Integer.toHexString(url.hashCode()));
	}

	void clear() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
