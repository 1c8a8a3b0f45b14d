/*
 * Robolectric shadow that swaps the results delegate's callbacks for recorders: each call appends
 * an Object[] of its method name and then its arguments to the static synchronized calls list.
 */
package com.norvitra.nwresults;

import com.vellafen.nwresultslib.Model.NwResultsAchievementData;
import com.vellafen.nwresultslib.Model.NwResultsScoreData;
import com.vellafen.nwresultslib.Model.NwResultsUserData;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsManagerType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stands in for the engine's results callbacks: records each call as {name, args...}. */
@Implements(NwResultsLibDelegateNative.class)
public class ShadowNwResultsLibDelegateNative {
    public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());

    private static void record(Object... call) {
        calls.add(call);
    }

    @Implementation
    protected void onAchievementsViewDismissed(NwResultsManagerType t) {
        record("onAchievementsViewDismissed", t);
    }

    @Implementation
    protected void onFetchCurrentUserDataFinishedCallback(NwResultsManagerType t, NwResultsUserData player) {
        record("onFetchCurrentUserDataFinishedCallback", t, player);
    }

    @Implementation
    protected void onGetAchievementsFinishedCallback(NwResultsManagerType t, NwResultsAchievementData[] data, boolean success) {
        record("onGetAchievementsFinishedCallback", t, data, success);
    }

    @Implementation
    protected void onGetScoresFinishedCallback(NwResultsManagerType t, NwResultsScoreData[] scores, String pageToken, boolean success) {
        record("onGetScoresFinishedCallback", t, scores, pageToken, success);
    }

    @Implementation
    protected void onLoggedInFinishedCallback(NwResultsManagerType t, NwResultsUserData player, boolean success, int status) {
        record("onLoggedInFinishedCallback", t, player, success, status);
    }

    @Implementation
    protected void onSendAchievementFinished(NwResultsManagerType t, String achievement, int level, boolean success) {
        record("onSendAchievementFinished", t, achievement, level, success);
    }

    @Implementation
    protected void onSendScoreFinished(NwResultsManagerType t, long score, String leaderboardId, boolean success) {
        record("onSendScoreFinished", t, score, leaderboardId, success);
    }

    @Implementation
    protected void onShowLeaderboardDismissedCallback(NwResultsManagerType t, String category) {
        record("onShowLeaderboardDismissedCallback", t, category);
    }
}
