// Stand-in for the Samsung AdHub SDK's image loader: reads the image at the URL off the main thread and hands the
// callback its id and the drawable (null when it cannot be read).
package com.sec.android.ad.util;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.sec.android.ad.callback.DrawableCallback;

import java.io.InputStream;
import java.net.URL;

public class AdAssetLoader extends AsyncTask<String, Void, Drawable> {
	private final int id;
	private final DrawableCallback<Integer, Drawable, ?> callback;
	final boolean movie;

	public AdAssetLoader(int id, DrawableCallback<Integer, Drawable, ?> callback, boolean movie) {
		this.id = id;
		this.callback = callback;
		this.movie = movie;
	}

	@Override
	protected Drawable doInBackground(String... urls) {
		try (InputStream in = new URL(urls[0]).openStream()) {
			return new BitmapDrawable(null, BitmapFactory.decodeStream(in));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Drawable drawable) {
		callback.onImageLoaded(id, drawable);
	}
}
