/*
 * Callbacks through which the custom stories library reports share, page-like and login outcomes.
 */
package com.norvitra.nwcustomstorieslib;

/**
 * Interface for library callbacks.
 */
public interface NwCustomStoriesLibDelegate {

    public void nwCustomStoriesPostSharedCallback(boolean success);

    public void nwCustomStoriesUserLikedFacebookPage(String fbPageId, boolean liked);

    public void nwCustomStoriesLoginFinishedCallback(boolean success);

}
