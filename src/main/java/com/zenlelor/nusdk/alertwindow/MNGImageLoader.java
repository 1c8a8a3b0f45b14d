/*
 * Loads images by URL, checking a memory cache, then a file cache, then the network, and decodes
 * them downsampled. The work runs on a pool of five threads. A weak map from each view to its
 * latest URL lets a task drop its result when that view has since been given another URL. Results
 * go back to the UI thread to set an ImageView bitmap or a tiled view background, while CacheImage
 * only prefetches into the caches.
 */
package com.zenlelor.nusdk.alertwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zenlelor.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MNGImageLoader 
{
	MemoryCache memoryCache = new MemoryCache();
	
	/**
	 * Keys are weak, so views that are gone do not stay in the map; each value is the URL that
	 * view asked for last.
	 */
	private Map<View, String> imageViews = Collections.synchronizedMap(new WeakHashMap<View, String>());
	
	FileCache fileCache;
	
	ExecutorService executorService = null;
	
	private int m_nImagesToLoad = 0;

	public MNGImageLoader(Context context)
	{
		fileCache = new FileCache(context);	
		
		executorService = Executors.newFixedThreadPool(5);
	}

	/**
	 * Prefetch only: on a memory miss the image is downloaded and cached with no view to update.
	 */
	public void CacheImage(String url)
	{
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap == null)
		{
			PhotoToLoad p = new PhotoToLoad(url, null);
			executorService.submit(new PhotosDownloader(p));
			m_nImagesToLoad++;
		}
	}
	
	public void DisplayImage(String url, ImageView imageView)
	{
		// Recording the URL first makes any older pending task for this view treat it as reused
		// and drop its result.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
			NAWMngView.imageLoaded(imageView);
		}
		else
		{
			m_nImagesToLoad++;
			queuePhoto(url, imageView);
		}
	}
	
	/**
	 * nFlag, nWidth and nHeight go to NAWMngView.getTiledBitmap unchanged, both on a cache hit and
	 * after a load.
	 */
	public void DrawBackground(String url, int nFlag, View backgroundView, int nWidth, int nHeight)
	{
		imageViews.put(backgroundView, url);

		Bitmap bitmap = memoryCache.get(url);
		
		if (bitmap != null)
		{
			backgroundView.setBackgroundDrawable(NAWMngView.getTiledBitmap(bitmap, nFlag, nWidth, nHeight));
		}
		else
		{
			queuePhotoForBackGround(url, backgroundView, nFlag, nWidth, nHeight);
		}
	}
	
	private void queuePhotoForBackGround(String url, View v, int nFlag, int nWidth, int nHeight)
	{
		PhotoToLoad p = new PhotoToLoad(url, v, nFlag, nWidth, nHeight);
		executorService.submit(new PhotosLoader(p));
	}
	
	private void queuePhoto(String url, ImageView imageView)
	{
		PhotoToLoad p = new PhotoToLoad(url, imageView);
		executorService.submit(new PhotosLoader(p));
	}
	
	/**
	 * A cache file that is missing or undecodable makes decodeFile return null, which triggers a
	 * download into that same file before decoding it. Any exception, such as a timeout after 30
	 * seconds, gives null.
	 */
	private Bitmap getBitmap(String url)
	{
		File f = fileCache.getFile(url);
		
		Bitmap b = decodeFile(f);
		if (b != null)
		{
			return b;
		}
		else
		{
			try
			{
				Bitmap bitmap = null;
				URL imageUrl = new URL(url);
				
				HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				InputStream is = conn.getInputStream();
				
				OutputStream os = new FileOutputStream(f);
				
				Utils.CopyStream(is, os);
				os.close();
				
				bitmap = decodeFile(f);
				return bitmap;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				Log.d("ImageLoader", "The url is: " + url);
		   	 	return null;
			}
		}
	}

	// Decodes image and scales it to reduce memory consumption
	private Bitmap decodeFile(File f)
	{
		try 
		{ 
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream boundsStream = new FileInputStream(f);
			try
			{
				BitmapFactory.decodeStream(boundsStream,null,o);
			}
			finally
			{
				closeQuietly(boundsStream);
			}
			
			// Halves the size while both halves stay at least 70 pixels. For example, 500x300
			// becomes 250x150, then 125x75, and stops because 125/2 is 62, so inSampleSize is 4.
			final int REQUIRED_SIZE = 70;
			int width_tmp=o.outWidth, height_tmp=o.outHeight;
			int scale=1;
			while(true)
			{
				if (width_tmp/2 < REQUIRED_SIZE || height_tmp/2 < REQUIRED_SIZE)
				{
					break;
				}
				width_tmp/=2;
				height_tmp/=2;
				scale *=2;
			}
			
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			
			FileInputStream imageStream = new FileInputStream(f);
			try
			{
				return BitmapFactory.decodeStream(imageStream, null, o2);
			}
			finally
			{
				closeQuietly(imageStream);
			}
		} 
		catch (FileNotFoundException e) 
		{
		}
		return null;
	}

	private static void closeQuietly(InputStream is)
	{
		try
		{
			is.close();
		}
		catch (IOException e)
		{
		}
	}

	//Task for the queue
	private class PhotoToLoad
	{
		public String url;
		public ImageView imageView;
		public View backgroundView;
		public int m_nFlag,  m_nWidth, m_nHeight;
		
		public PhotoToLoad(String u, ImageView i)
		{
			url = u; 
			imageView = i;
			backgroundView = null;
		}
		public PhotoToLoad(String u, View i, int nFlag, int nWidth, int nHeight)
		{
			url = u; 
			backgroundView = i; 
			imageView = null;
			
			m_nFlag = nFlag;
			m_nWidth = nWidth; 
			m_nHeight = nHeight;
		}
	}

	class PhotosDownloader implements Runnable
	{
		PhotoToLoad photoToLoad;

		PhotosDownloader(PhotoToLoad photoToLoad)
		{
			this.photoToLoad = photoToLoad;
		}

		public void run()
		{

			Bitmap bmp = getBitmap(photoToLoad.url);
			memoryCache.put(photoToLoad.url, bmp);
			
			m_nImagesToLoad--;

			if (m_nImagesToLoad == 0)
			{

			}
		}
	}

	class PhotosLoader implements Runnable
	{
		PhotoToLoad photoToLoad;
		
		PhotosLoader(PhotoToLoad photoToLoad)
		{
			this.photoToLoad = photoToLoad;
		}

		public void run()
		{
			// Skips the download when the view already wants another URL.
			if (imageViewReused(photoToLoad))
			{
				return;
			}
			Bitmap bmp = getBitmap(photoToLoad.url);
			memoryCache.put(photoToLoad.url, bmp);
			
			m_nImagesToLoad--;

			if (m_nImagesToLoad == 0)
			{

			}

			// Checked again after the download, which can be slow, and once more on the UI thread
			// in BitmapDisplayer.
			if (imageViewReused(photoToLoad))
			{
				return;
			}
			BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
	
			if (photoToLoad.imageView != null)
			{
				// The view's context must be an Activity for the result to reach the UI thread.
				Activity a = (Activity)photoToLoad.imageView.getContext();
				a.runOnUiThread(bd);
			}
			else
			{
				Activity a = (Activity)photoToLoad.backgroundView.getContext();
				a.runOnUiThread(bd);
			}
		}
	}

	boolean imageViewReused(PhotoToLoad photoToLoad)
	{
		String tag = null;
		
		if (photoToLoad.imageView != null)
		{
			tag = imageViews.get(photoToLoad.imageView);
		}
		else
		{
			tag = imageViews.get(photoToLoad.backgroundView);
		}
		
		// A view with no entry, or with a different URL, counts as reused.
		if (tag == null || !tag.equals(photoToLoad.url))
		{
			return true;
		}
		
		return false;
	}

	//Used to display bitmap in the UI thread
	class BitmapDisplayer implements Runnable
	{
		Bitmap bitmap;
		PhotoToLoad photoToLoad;

		public BitmapDisplayer(Bitmap b, PhotoToLoad p)
		{
			bitmap = b;
			photoToLoad = p;
		}

		public void run()
		{
			if (imageViewReused(photoToLoad))
			{
				return;
			}
			
			// A failed load leaves the view as it was.
			if (bitmap != null)
			{
				if (photoToLoad.imageView != null)
				{
					photoToLoad.imageView.setImageBitmap(bitmap);
					NAWMngView.imageLoaded(photoToLoad.imageView);
				}
				else
				{
					photoToLoad.backgroundView.setBackgroundDrawable(NAWMngView.getTiledBitmap(bitmap, photoToLoad.m_nFlag, photoToLoad.m_nWidth, photoToLoad.m_nHeight));
				}
			}
		}
	}

	public void clearCache()
	{
		memoryCache.clear();
		fileCache.clear();
	}
	/**
	 * The files are kept, so later loads come from disk without going to the network.
	 */
	public void clearMemoryCache()
	{
		memoryCache.clear();
	}
	
	/**
	 * This sets the executor to null, so no method that queues work may be called afterwards.
	 */
	public void killThreads()
	{
		if (executorService != null)
		{
			executorService.shutdown();
			executorService = null;
		}
	}
}
