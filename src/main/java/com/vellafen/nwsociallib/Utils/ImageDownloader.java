/*
 * Downloads avatar images for a list of users on a new thread. Each image is decoded, scaled to
 * 128x128 and stored as PNG bytes. In my-avatar mode the bytes go into each user object. Otherwise
 * each result goes to the callback with the user's array position, and a false return from the
 * callback stops later downloads. After the loop, one of two finish callbacks runs. An early stop
 * returns before it, but a stop asked for on the last user still reaches it.
 */
package com.vellafen.nwsociallib.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vellafen.nwsociallib.Model.NwSocialUserData;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloader implements Runnable
{
	private static final String TAG = "NWSL_IMAGE_DOWNLOADER";
	
	private NwSocialUserData[] m_socialUsers;
	/**
	 * Written from the callback's return value on the worker thread and checked before each user
	 * is processed.
	 */
	private boolean mbStopDownload;
	private ImageDownloaderCompletionCallbacks mCompletionHandler;
	private boolean mbFetchingMyAvatar;
	private static final int CHUNK_SIZE = 512;

	//Default lowest constructor
	public ImageDownloader(ImageDownloaderCompletionCallbacks completionHandler) {
		this(completionHandler, false);
	}

	//Extended lowest constructor
	public ImageDownloader(ImageDownloaderCompletionCallbacks completionHandler, boolean fetchingMyAvatar) {
		this.mCompletionHandler = completionHandler;
		mbFetchingMyAvatar = fetchingMyAvatar;
		mbStopDownload = false;
	}

	/**
	 * Replaces the stored user array and starts a fresh thread running run() on this same
	 * instance.
	 */
	public void downloadAvatars(NwSocialUserData... userDatas)
	{
		this.m_socialUsers = userDatas;
		Thread t = new Thread(this);
		t.start();
	}

	@Override
	public void run()
	{
		// Counts every user, failed ones included, so the index reported for a success is that
		// user's array position; for example, the third user reports 2. Failures report -1
		// instead.
		int offset =0;
		for(NwSocialUserData user:this.m_socialUsers)
		{
			if(true == mbStopDownload)
			{
				return;
			}
			InputStream istr = null;
			try 
			{
				// A null or empty URL leaves istr null, which leads to the failure branch further
				// down.
				if( (user.getAvatarUrl() != null) && (!user.getAvatarUrl().equals("")))
				{
					URL url = new URL(user.getAvatarUrl());
					istr = new BufferedInputStream(url.openStream());
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			if(istr != null)
			{
				byte[] imageData =  getImageData(istr);
				if(imageData != null)
				{
					// In my-avatar mode the bytes are kept on the user object and no per-image
					// callback is made, for success or failure.
					if(mbFetchingMyAvatar)
					{
						user.setImageContent(imageData);
					}
					
					if( (!mbStopDownload) && (mCompletionHandler != null) && (!mbFetchingMyAvatar))
					{
						mbStopDownload = !mCompletionHandler.onFriedImageDownloadedFinishedCallback(new ImageDownloaderProgress(offset, imageData));
					}
				}
				else
				{
					if( (mCompletionHandler != null) && (!mbFetchingMyAvatar))
					{
						mbStopDownload = !mCompletionHandler.onFriedImageDownloadedFinishedCallback(new ImageDownloaderProgress(-1, null));
					}
				}
			}
			else
			{
				if( (mCompletionHandler != null) && (!mbFetchingMyAvatar))
				{
					mbStopDownload = !mCompletionHandler.onFriedImageDownloadedFinishedCallback(new ImageDownloaderProgress(-1, null));
				}
			}
			offset++;
		}
		
		if(mCompletionHandler != null)
		{
			if(mbFetchingMyAvatar)
			{
				mCompletionHandler.onMyimageDownloadedFinishedCallback();
			}
			else
			{
				mCompletionHandler.onCompleteDownloadcallback();
			}
		}
	}

	private InputStream openUrl(String url)
	{
		InputStream result = null;
		try
		{
			URL myUrl = new URL(url);
			URLConnection conn = myUrl.openConnection();
			result = new BufferedInputStream(conn.getInputStream());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Decodes the stream, scales it to 128x128 without filtering and encodes it as PNG; PNG is
	 * lossless, so the quality value of 100 has no effect. Returns null if compress reports
	 * failure or if any step throws, and logs the exception.
	 */
	private byte[] getImageData(InputStream istr)
	{
		byte[] result = null;
		int finalSize =128;
		try
		{
			Bitmap inputBitmap = BitmapFactory.decodeStream(istr);
			Bitmap outputBitmap = Bitmap.createScaledBitmap(inputBitmap, finalSize, finalSize, false);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if(outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos))
			{
				result = baos.toByteArray();
			}
		}
		catch(Exception e)
		{
			NwLog.e(TAG, String.format("getImageData:%s", e.toString()) );
		}
		return result;
	}
}
