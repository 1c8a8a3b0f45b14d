/*
 * Singleton bridge that implements the library delegate by passing each callback unchanged to a
 * native method, so native code learns of share, page-like and login results. The booleans the
 * native methods return are discarded.
 */
package com.norvitra.nwcustomstories;

import com.norvitra.nwcustomstorieslib.NwCustomStoriesLibDelegate;

public class NwCustomStoriesLibDelegateNative implements NwCustomStoriesLibDelegate {
	
	private static NwCustomStoriesLibDelegateNative mSharedInstance;
	
	public native boolean onShareLinkFinishedCallback(boolean success);
	public native boolean onUserLikeFbPageCallback(String fbPageId, boolean liked);
	public native boolean onRequestLoginFinishedCallback(boolean success);
	
	private NwCustomStoriesLibDelegateNative() {
		
	}
	
	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	public static NwCustomStoriesLibDelegateNative sharedInstance() {
		if (mSharedInstance == null) {
			mSharedInstance = new NwCustomStoriesLibDelegateNative();
		}
		
		return mSharedInstance;
	}

	@Override
	public void nwCustomStoriesPostSharedCallback(boolean success) {
		onShareLinkFinishedCallback(success);
	}

	@Override
	public void nwCustomStoriesUserLikedFacebookPage(String fbPageId,
			boolean liked) {
		onUserLikeFbPageCallback(fbPageId, liked);
		
	}

	@Override
	public void nwCustomStoriesLoginFinishedCallback(boolean success) {
		onRequestLoginFinishedCallback(success);
	}
	
	
	

}
