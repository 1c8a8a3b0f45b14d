/*
 * Result callback for one score submission: it remembers the score and leaderboard id and, when
 * Play Games answers, passes them with a success flag to the library delegate stored by
 * NwGenericResultsManager.
 */
package com.vellafen.nwresultslib.Google;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.vellafen.nwresultslib.NwGenericResultsManager;
import com.vellafen.nwresultslib.NwResultsLibConstants;
import com.vellafen.nwresultslib.NwResultsLibDelegate;

public class NwGoogleResultsSendScoreDelegate extends NwGenericResultsManager implements ResultCallback<Leaderboards.SubmitScoreResult> {
    private static final String TAG = "NWSL_TYPE_GOOGLE";
    private long score;
    private String leaderboardId;


    public NwGoogleResultsSendScoreDelegate(NwResultsLibConstants.NwResultsManagerType managerType, NwResultsLibDelegate delegate, long score, String leaderboardId){
        super(managerType, delegate);
        this.score = score;
        this.leaderboardId = leaderboardId;
    }

    @Override
    public void onResult(Leaderboards.SubmitScoreResult submitScoreResult) {
        Log.d(TAG, "sendScoreCallback status: " + submitScoreResult.getStatus().toString() + " code: " + submitScoreResult.getStatus().getStatusCode());
        boolean success = false;
        // Success is decided by the raw status code alone: 0 gives true, and every other code
        // gives false, including those the status string might describe differently.
        int code = submitScoreResult.getStatus().getStatusCode();
        if (code == 0){
            success = true;
        }
        nwResultsLibDelegate.sendScoreFinishedCallback(managerType, score, leaderboardId, success);
    }
}
