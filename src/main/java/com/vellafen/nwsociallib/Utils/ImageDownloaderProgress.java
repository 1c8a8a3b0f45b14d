/*
 * Result of one friend-avatar download: the user's array index and PNG bytes, or -1 and null on
 * failure.
 */
package com.vellafen.nwsociallib.Utils;

public class ImageDownloaderProgress
{
	private int index;
	private byte[] imageContent;
	
	public ImageDownloaderProgress(int _index, byte[] _imageContent)
	{
		this.index = _index;
		this.imageContent = _imageContent;
	}
	
	public int getIndex()
	{
		return this.index;
	}
	
	public byte[] getImageContent()
	{
		return this.imageContent;
	}
}
