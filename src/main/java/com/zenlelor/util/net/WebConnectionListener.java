package com.zenlelor.util.net;

/** Told of downloaded blocks and errors of a WebConnection. */
public interface WebConnectionListener {
	/**
	 * Only the first bufferSize bytes of buffer hold data.
	 */
	void onDownloadedData(WebConnection connection, byte[] buffer, int bufferSize, long totalSize);
	void onError(int code);
}
