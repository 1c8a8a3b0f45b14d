/*
 * Loads leaderboard scores from Google Play Games page by page and hands them to a delegate as one
 * array. fetchScore records the request in the single shared instance, starts either a
 * player-centred or a top-scores load, and registers the instance itself as the callback. onResult
 * copies each returned page into scores, then either requests 25 more entries or delivers the
 * array. The fetchingScores flag blocks new fetchScore calls until a delivery or failure clears
 * it.
 */
package com.vellafen.nwresultslib.Google;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.vellafen.nwloginlib.NwLoginLib;
import com.vellafen.nwresultslib.Model.NwResultsScoreData;
import com.vellafen.nwresultslib.Utils.NwLog;

import java.util.ArrayList;

public class NwGoogleResultsScoresFetcher implements ResultCallback<Leaderboards.LoadScoresResult> {
    /**
     * Created on the first getSharedInstance call and reused afterwards, so the static counters
     * below belong in effect to this one object.
     */
    private static NwGoogleResultsScoresFetcher sharedInstance = null;
    private static final String TAG = "GOOGLE_SCORES_FETCHER";

    /**
     * Page threshold compared with the buffer count. It is reset to 25 on each fetch and raised by
     * 25 before each extra page, so a count that reaches it means the last page came back full.
     */
    private static int MAX_SCORES_TO_DW = 25;
    private static int nScoresCount = MAX_SCORES_TO_DW;

    /**
     * Set in fetchScore and cleared on delivery, on a failed status and on a SecurityException.
     */
    private boolean fetchingScores = false;
    private String leaderboardIDGetScores;
    private NwGoogleResultsGetScoresDelegate resultsDelegate;
    /**
     * Collects converted entries across pages; set to null once the result is delivered or fails.
     */
    private ArrayList<NwResultsScoreData> scores;

    public static NwGoogleResultsScoresFetcher getSharedInstance(){
        if(sharedInstance == null)
            sharedInstance = new NwGoogleResultsScoresFetcher();
        return sharedInstance;
    }

    private NwGoogleResultsScoresFetcher(){
        fetchingScores = false;
    }

    /**
     * Returns true only when a load was started, and the scores then arrive later through
     * onResult. Returns false without changing state while a fetch is running, or after clearing
     * the flag when the load throws SecurityException.
     */
    public boolean fetchScore(GoogleApiClient googleApiClient, String leaderboardID, NwGoogleResultsGetScoresDelegate resultsDelegate, int nEntries, int sets, boolean playerCentered, int collection){
        if(fetchingScores){
            NwLog.e(TAG, "scores already fetching");
            return false;
        }
        fetchingScores = true;
        nScoresCount = nEntries;
        MAX_SCORES_TO_DW = 25;
        this.leaderboardIDGetScores = leaderboardID;
        scores = new ArrayList<NwResultsScoreData>();
        this.resultsDelegate = resultsDelegate;
        if (playerCentered) {
            try {
                // nScoresCount is passed as the maximum number of results, while later pages
                // always ask for 25.
                Games.Leaderboards.loadPlayerCenteredScores(googleApiClient, leaderboardID, 2, collection, nScoresCount).setResultCallback(this);
            } catch (SecurityException e){
                e.printStackTrace();
                fetchingScores = false;
                return false;
            }
        }
        else {
            try {
                Games.Leaderboards.loadTopScores(googleApiClient, leaderboardID, 2, collection, nScoresCount).setResultCallback(this);
            } catch (SecurityException e){
                e.printStackTrace();
                fetchingScores = false;
                return false;
            }
        }
        return true;
    }

    @Override
    public void onResult(Leaderboards.LoadScoresResult loadScoresResult) {
        if (loadScoresResult.getStatus().isSuccess()) {
            LeaderboardScoreBuffer scoreBuffer = loadScoresResult.getScores();
            int count = scoreBuffer.getCount();
            // A null list means nothing is being collected, so the delegate gets a failure.
            if (scores == null){
                resultsDelegate.onScoresFetched(null, leaderboardIDGetScores, false);
            }
            else {
                // Starts at scores.size() so entries already copied from earlier pages of the same
                // buffer are skipped and only the new ones are appended.
                for (int i = scores.size(); i < count; i++){
                    NwResultsScoreData aux = new NwResultsScoreData();
                    LeaderboardScore ls = scoreBuffer.get(i);
                    aux.setUserId(ls.getScoreHolder().getPlayerId());
                    aux.setName(ls.getScoreHolderDisplayName());
                    aux.setScore(ls.getRawScore());
                    aux.setScoreTag(ls.getScoreTag());
                    aux.setRank(ls.getRank());
                    scores.add(aux);
                }
                scoreBuffer.close();
                // Example: 40 requested on a board with 30 entries. The first page gives count 25
                // (25 < 40 and 25 >= 25), so the threshold becomes 50 and more are loaded. The
                // second gives count 30, which is below 50, so 30 entries are delivered.
                if (scores.size() < nScoresCount && count >= MAX_SCORES_TO_DW){
                    MAX_SCORES_TO_DW += 25;
                    try {
                        // Uses the client held by NwLoginLib, not the one passed to fetchScore;
                        // the result returns to this same onResult.
                        Games.Leaderboards.loadMoreScores(NwLoginLib.getGoogleApiClient(), scoreBuffer, 25, 0).setResultCallback(this);
                    } catch (SecurityException e){
                        e.printStackTrace();
                        fetchingScores = false;
                        resultsDelegate.onScoresFetched(null, leaderboardIDGetScores, false);
                    }
                }
                else {
                    NwLog.d(TAG, String.format("received scores:%s", loadScoresResult.getStatus().toString()));
                    NwResultsScoreData[] aux = new NwResultsScoreData[scores.size()];
                    aux = scores.toArray(aux);
                    // Cleared before the delegate runs, so a late callback sees no pending list.
                    scores = null;
                    resultsDelegate.onScoresFetched(aux, leaderboardIDGetScores, true);
                    fetchingScores = false;
                    leaderboardIDGetScores = null;
                }
            }
        }
        else {
            // On a failed status the delegate receives an empty leaderboard id rather than the
            // requested one.
            resultsDelegate.onScoresFetched(null, "", false);
            leaderboardIDGetScores = null;
            fetchingScores = false;
            scores = null;
        }
    }
}
