/*
 * Singleton adapter that receives every results-library callback through the NwResultsLibDelegate
 * interface and hands each one straight to a matching native method. Only the login callback
 * alters its data: its NW_LOGIN_STATUS enum becomes an int via getValue() before crossing into
 * native code. The methods keep no state beyond the shared instance and do no work of their own.
 */
package com.norvitra.nwresults;

import com.vellafen.nwloginlib.NwLoginLibDelegate.NW_LOGIN_STATUS;
import com.vellafen.nwresultslib.Model.NwResultsAchievementData;
import com.vellafen.nwresultslib.Model.NwResultsScoreData;
import com.vellafen.nwresultslib.Model.NwResultsUserData;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsManagerType;
import com.vellafen.nwresultslib.NwResultsLibDelegate;

public class NwResultsLibDelegateNative implements NwResultsLibDelegate {
	/**
	 * Created on the first sharedInstance() call and returned on every later call.
	 */
	private static NwResultsLibDelegateNative mSharedInstance = null;
	/**
	 * Private, so sharedInstance() is the only way to get an instance.
	 */
	private NwResultsLibDelegateNative() {}
	public static NwResultsLibDelegateNative sharedInstance() {
	    if (null == mSharedInstance) {
	        mSharedInstance = new NwResultsLibDelegateNative();
	    } 
	    
	    return mSharedInstance;
	}
	
	/**
	 * Declared native, so each body must be bound through JNI; calling one before its native
	 * library is loaded throws UnsatisfiedLinkError.
	 */
	public native void onAchievementsViewDismissed(NwResultsManagerType resultsServiceType);
	public native void onFetchCurrentUserDataFinishedCallback(NwResultsManagerType resultsServiceType, NwResultsUserData currentPlayer);
	public native void onGetAchievementsFinishedCallback(NwResultsManagerType resultsServiceType, NwResultsAchievementData[] data, boolean success);
	public native void onGetScoresFinishedCallback(NwResultsManagerType resultsServiceType, NwResultsScoreData[] scores, String pageToken, boolean success);
	/**
	 * status is an int here because the enum is turned into its getValue() number before this is
	 * called.
	 */
	public native void onLoggedInFinishedCallback(NwResultsManagerType resultsServiceType, NwResultsUserData currentPlayer, boolean success, int status);
	public native void onSendAchievementFinished(NwResultsManagerType resultsServiceType, String achievement, int achievementLevel, boolean success);
	public native void onSendScoreFinished(NwResultsManagerType resultsServiceType, long score, String leaderboardId, boolean success);
	public native void onShowLeaderboardDismissedCallback(NwResultsManagerType resultsServiceType, String lastSelectedCategory);

	@Override
	public void nwResultsLogInFinishedCallback(
			NwResultsManagerType resultsServiceType, NwResultsUserData currentPlayer,
			boolean success, NW_LOGIN_STATUS status) {
		// A null status would throw NullPointerException here, before the native call is reached.
		onLoggedInFinishedCallback(resultsServiceType, currentPlayer, success, status.getValue());
	}
	
	@Override
	public void fetchCurrentPlayerDetailsFinishedCallback(
			NwResultsManagerType resultsServiceType, NwResultsUserData response) {
		onFetchCurrentUserDataFinishedCallback(resultsServiceType, response);
	}

	@Override
	public void getScoresFinishedCallback(
			NwResultsManagerType resultsServiceType,
			NwResultsScoreData[] scores,
			String nextPageToken, boolean success) {
		// nextPageToken arrives in the native method as pageToken.
		onGetScoresFinishedCallback(resultsServiceType, scores, nextPageToken, success);
	}

	@Override
	public void getAchievementsFinishedCallback(
			NwResultsManagerType resultsServiceType,
			NwResultsAchievementData[] achievements, boolean success) {
		onGetAchievementsFinishedCallback(resultsServiceType, achievements, success);
	}

	@Override
	public void leaderboardViewControllerDismissCallback(
			NwResultsManagerType resultsServiceType,
			String categoryId) {
		// The category id becomes the native method's lastSelectedCategory argument.
		onShowLeaderboardDismissedCallback(resultsServiceType, categoryId);
	}

	@Override
	public void achievementsViewControllerDismissCallback(
			NwResultsManagerType resultsServiceType) {
		// Only the service type is reported when the achievements view closes.
		onAchievementsViewDismissed(resultsServiceType);
	}

	@Override
	public void sendAchievementFinishedCallback(NwResultsManagerType resultsServiceType,
			String achievement, int achievementLevel, boolean success) {
		onSendAchievementFinished(resultsServiceType, achievement, achievementLevel, success);		
	}

	@Override
	public void sendScoreFinishedCallback(NwResultsManagerType resultsServiceType,
			long score, String leaderboardId, boolean success) {
		// Score and leaderboard id pass through unchanged, with the score kept as a long.
		onSendScoreFinished(resultsServiceType, score, leaderboardId, success);	
	}
}
