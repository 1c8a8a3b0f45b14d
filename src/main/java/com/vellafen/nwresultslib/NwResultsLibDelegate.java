/*
 * Callback interface for the results managers. Every method names the NwResultsManagerType that
 * produced the event, and most carry a success flag next to the data or identifiers of the
 * request.
 */
package com.vellafen.nwresultslib;

import com.vellafen.nwloginlib.NwLoginLibDelegate.NW_LOGIN_STATUS;
import com.vellafen.nwresultslib.Model.NwResultsAchievementData;
import com.vellafen.nwresultslib.Model.NwResultsScoreData;
import com.vellafen.nwresultslib.Model.NwResultsUserData;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsManagerType;

/**
 * Results of the results managers' operations, each tagged with the manager type that produced it.
 */
public interface NwResultsLibDelegate
{
	/**
	 * status carries the login library's detailed state alongside the plain success boolean.
	 */
	public void nwResultsLogInFinishedCallback(NwResultsManagerType type, NwResultsUserData user, boolean success, NW_LOGIN_STATUS status);

	public void fetchCurrentPlayerDetailsFinishedCallback(NwResultsManagerType type, NwResultsUserData user);

	/**
	 * leaderboardId tells which board was queried, so several score fetches can be told apart.
	 */
	public void getScoresFinishedCallback(NwResultsManagerType type, NwResultsScoreData[] scores, String leaderboardId, boolean success);

	public void getAchievementsFinishedCallback(NwResultsManagerType type, NwResultsAchievementData[] achievements, boolean success);

	public void leaderboardViewControllerDismissCallback(NwResultsManagerType type, String leaderboardId);

	public void achievementsViewControllerDismissCallback(NwResultsManagerType type);

	/**
	 * Echoes the achievement id and percentage that were sent, so the caller can match the result
	 * to its request.
	 */
	public void sendAchievementFinishedCallback(NwResultsManagerType type, String achievementId, int percentComplete, boolean success);

	/**
	 * score and leaderboardId identify the submission this result belongs to.
	 */
	public void sendScoreFinishedCallback(NwResultsManagerType type, long score, String leaderboardId, boolean success);
}
