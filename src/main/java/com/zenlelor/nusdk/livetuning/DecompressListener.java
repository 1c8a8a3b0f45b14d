package com.zenlelor.nusdk.livetuning;

/** Told of each block Decompress writes. */
public interface DecompressListener {
	/**
	 * Called for each block as it is written.
	 */
	void onProgressChanged(byte[] data, int bytesRead, long entrySize);
}
