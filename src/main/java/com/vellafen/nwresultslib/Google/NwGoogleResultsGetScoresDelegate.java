package com.vellafen.nwresultslib.Google;

import com.vellafen.nwresultslib.Model.NwResultsScoreData;

/**
 * Callback through which the scores fetcher reports the result of a leaderboard query.
 */
public interface NwGoogleResultsGetScoresDelegate
{
    /**
     *
     * Notifies the results library with the scores fetched from the service
     *
     * @param scoreResults:     the fetched scores
     *
     * @param leaderboardId:    the ID of the leaderboard the scores belong to
     *
     * @param successful:       true if the operation was successful, false otherwise
     */
    public void onScoresFetched(NwResultsScoreData[] scoreResults, String leaderboardId, boolean successful);
}
