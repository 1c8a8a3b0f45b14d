/*
 * Callbacks that ImageDownloader calls from its worker thread; a false return for one image stops
 * further downloads.
 */
package com.vellafen.nwsociallib.Utils;

public interface ImageDownloaderCompletionCallbacks
{
	public boolean onFriedImageDownloadedFinishedCallback(ImageDownloaderProgress progress);

	public void onCompleteDownloadcallback();

	boolean onMyimageDownloadedFinishedCallback();

}
