/*
 * Connects the generic results API to Google Play Games for one Activity. Sign-in, sign-out and
 * login state go through the shared NwLoginLib. Scores and achievements are requested from the
 * Games API asynchronously, and the outcomes are forwarded to nwResultsLibDelegate tagged with
 * managerType. Public calls first check the internet connection and, for most of them, the login
 * state, and return false when they decline. A true result only means a request was issued.
 * Achievement sends first get metadata from NwGoogleResultsAchievementsFetcher and then set steps
 * or unlock in onAchievementBufferFetched. Score reads go through NwGoogleResultsScoresFetcher or
 * a current-player shortcut, and both routes end in sendGetScoresCallback. Screens started with
 * startActivityForResult report back through onActivityResult, which must receive the Activity's
 * results.
 */
package com.vellafen.nwresultslib.Google;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.vellafen.nwloginlib.NwLoginLib;
import com.vellafen.nwloginlib.NwLoginLibConstants.NwLoginServiceManager_Type;
import com.vellafen.nwloginlib.NwLoginLibDelegate;
import com.vellafen.nwloginlib.NwLoginLibDelegate.NW_LOGIN_STATUS;
import com.vellafen.nwresultslib.Model.NwResultsAchievementData;
import com.vellafen.nwresultslib.Model.NwResultsScoreData;
import com.vellafen.nwresultslib.Model.NwResultsUserData;
import com.vellafen.nwresultslib.NwGenericResultsManager;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsManagerType;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsTimeScope;
import com.vellafen.nwresultslib.NwResultsLibDelegate;
import com.vellafen.nwresultslib.Utils.NwLog;
import com.vellafen.nwresultslib.Utils.NwResultsLibUtils;

/**
 * Implementation for Google Play resultslib service
 */
public class NwGoogleResultsManager extends NwGenericResultsManager implements NwLoginLibDelegate, NwGoogleResultsGetAchievementsDelegate, NwGoogleResultsGetScoresDelegate
{
    private static final String TAG = "NWSL_TYPE_GOOGLE";

    /**
     * Sign-in result code. onActivityResult forwards results with this request code to NwLoginLib.
     */
    private static final int RC_SIGN_IN_GOOGLE_PLAY = 9001;
    private static final int RC_SIGN_IN_ACCEPT = Activity.RESULT_OK;
    private static final int RC_SIGN_IN_DENY = Activity.RESULT_CANCELED;
    /**
     * The request codes for the leaderboard and achievements screens let onActivityResult tell
     * which screen was dismissed.
     */
    private static final int RC_DISPLAY_LEADERBOARD = 9100;
    private static final int RC_DISPLAY_ACHIEVEMENTS = 9200;
    /**
     * Static, so it is shared by every instance. getScores overwrites it on each valid call.
     */
    private static int nLeaderboardCollection = Leaderboards.COLLECTION_PUBLIC;

    private Activity mAppActivity;

    public NwGoogleResultsManager(NwResultsLibDelegate resultsDelegate, Activity appActivity, boolean useDefaultClient)
    {
        super(NwResultsManagerType.NWRL_TYPE_GOOGLE, resultsDelegate);

        // With a null activity, mAppActivity stays null and no Google client is created through
        // NwLoginLib. Later calls still run, and pass that null to the connectivity check.
        if (appActivity == null)
        {
            NwLog.e(this.managerType.toString(), "You must provide a valid context");
        }
        else
        {
            mAppActivity = appActivity;
            NwLoginLib.sharedInstance().onCreateGoogleClient(mAppActivity, useDefaultClient);
        }
    }

    @Override
    public boolean login()
    {
        boolean result;
        if(!NwResultsLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
            result = false;
        }
        else
        {
            NwLog.d(TAG, "login()");
            //Assign NwLoginLib Delegate to this object so its methods can be used in login process. Asynchronous logical operations.
            result = NwLoginLib.sharedInstance().requestLoginForObject(NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE, this, null);
        }
        return result;
    }

    @Override
    public boolean isServiceLoggedIn()
    {
        boolean result;
        // While offline this returns false even if a session exists. Every guarded method below
        // therefore also refuses to run offline.
        if(!NwResultsLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
            result = false;
        }
        else
        {
            result = NwLoginLib.sharedInstance().isManagerLoggedIn(NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE);
        }
        return result;
    }

    @Override
    public boolean logout()
    {
        boolean result;
        if(!NwResultsLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
            result = false;
        }
        else
        {
            result = NwLoginLib.sharedInstance().requestLogoutForObject(NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE);
        }
        return result;
    }

    @Override
    public boolean fetchCurrentPlayerDetails()
    {
        boolean result = false;
        if(!NwResultsLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else
        {
            NwLog.d(TAG, "fetchCurrentPlayerDetails()");

            if (!isServiceLoggedIn())
            {
                NwLog.e(TAG, "User is not logged in. The call will be ignored");
            }
            else
            {
                // This is a synchronous lookup. The me it stores is what the current-player
                // shortcut in getScores compares against, and the callback fires before true is
                // returned.
                Person person = Plus.PeopleApi.getCurrentPerson(NwLoginLib.getGoogleApiClient());
                if (person == null)
                {
                    NwLog.e(TAG, "fetchCurrentPlayerDetails:error occured");
                }
                else
                {
                    me = new NwResultsUserData(person.getId(), person.getDisplayName());
                    nwResultsLibDelegate.fetchCurrentPlayerDetailsFinishedCallback(managerType, me);
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public boolean sendScore(long score, String leaderboardId)
    {
        boolean result = false;
        // Guards are checked in order: connection, then login, then leaderboard id. Each one logs
        // a different message and returns false.
        if(!NwResultsLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else if (!isServiceLoggedIn())
        {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
        }
       else if (leaderboardId == null || leaderboardId.length() == 0)
        {
            NwLog.e(TAG, "sendScore:leaderboardID is null");
        }
        else
        {
            NwLog.d(TAG, String.format("sendScore: leaderboardid %s", leaderboardId));

            try
            {
                if (NwLoginLib.getGoogleApiClient() == null)
                {
                    NwLog.e(TAG, "sendScore: null google api client");
                }
                else
                {
                    // The score is submitted to the server and waited on there. The outcome goes
                    // to NwGoogleResultsSendScoreDelegate, built with the score and leaderboard
                    // id, so this method's true means only that the request was queued.
                    PendingResult<Leaderboards.SubmitScoreResult> pendingResult = Games.Leaderboards.submitScoreImmediate(NwLoginLib.getGoogleApiClient(),
                            leaderboardId, score);
                    pendingResult.setResultCallback(new NwGoogleResultsSendScoreDelegate(this.managerType, nwResultsLibDelegate, score, leaderboardId));
                    result = true;
                }
            }
            catch (NullPointerException nullPointException)
            {
                nullPointException.printStackTrace();
            }
            catch (IllegalStateException illegalStateException)
            {
                illegalStateException.printStackTrace();
            }
            catch (SecurityException sException)
            {
                sException.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Get Scores
     *
     * @param leaderboardId : the ID of the leaderboard for which to fetch the scores.
     * @param userIDs       : if the first entry is the current user's ID, only the current player's score is fetched.
     *
     * @return true if call succesful (if internet connection exists and user is logged in)
     */
    @Override
    public boolean getScores(String leaderboardId, int range, int timeScope, NwResultsTimeScope nwTimeScope, String[] userIDs,boolean includeRank, final int nLeaderboardCollection)
    {
        boolean result = false;
        if(!NwResultsLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else if (!isServiceLoggedIn())
        {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
        }
        else if (leaderboardId == null || leaderboardId.length() == 0)
        {
            NwLog.e(TAG, "getScores:leaderboardID is null");
        }
        else
        {
            NwLog.d(TAG, String.format("getScores leaderboard %s", leaderboardId));
            // The collection is kept in the static field as well as being passed on down.
            NwGoogleResultsManager.nLeaderboardCollection = nLeaderboardCollection;

            // Only the first entry of userIDs is checked. The
            // shortcut needs me, which fetchCurrentPlayerDetails or onScoresFetched fills.
            if (userIDs != null && userIDs.length > 0 && userIDs[0] != null && me != null
                    && me.getUserId() != null
                    && userIDs[0].equals(me.getUserId()))
            {
                // we have to obtain ONLY current player's score
                getCurrentPlayerScore(leaderboardId, null, nLeaderboardCollection, true);
                result = true;
            }
            else
            {
                // All other cases go to the shared scores fetcher with this manager as delegate.
                // The scores come back in onScoresFetched, using the caller's timeScope, range and
                // includeRank.
                result = NwGoogleResultsScoresFetcher.getSharedInstance().fetchScore(NwLoginLib.getGoogleApiClient(),leaderboardId, this, timeScope, range, includeRank, nLeaderboardCollection);
            }
        }
        return result;
    }


    @Override
    public void onScoresFetched(NwResultsScoreData[] scoreResults, String leaderboardId, boolean successful)
    {
        if(successful)
        {
            if (me == null)
            {
                // If me is still unset, it is filled here so that the player's own entry can be
                // flagged.
                Person person = Plus.PeopleApi.getCurrentPerson(NwLoginLib.getGoogleApiClient());
                if (person != null)
                {
                    me = new NwResultsUserData(person.getId(), person.getDisplayName());
                }
            }

            int i = 0;
            // Only the first entry whose user id matches is marked with setIsMe, because the loop
            // breaks there. Passing null as meScore makes sendGetScoresCallback forward a copy of
            // the array of the same length.
            for (i = 0; i < scoreResults.length; ++i)
            {
                if (me != null && me.getUserId().equals(scoreResults[i].getUserId()))
                {
                    scoreResults[i].setIsMe();
                    break;
                }
            }
            sendGetScoresCallback(scoreResults, null, leaderboardId, successful);
        }
        else
        {
            // Failures skip the copy and are forwarded unchanged, so scoreResults may be null
            // here.
            nwResultsLibDelegate.getScoresFinishedCallback(managerType, scoreResults, leaderboardId, successful);
        }
    }

    /**
     * The shortcut always reads the all-time span, whatever time scope the caller asked for.
     * getScores passes null for resultsFiltered, so the final array holds just the player's entry.
     */
    private void getCurrentPlayerScore(String leaderboardId, final NwResultsScoreData[] resultsFiltered, int nLeaderboardCollection2, final boolean successful)
    {
        PendingResult<Leaderboards.LoadPlayerScoreResult> pendingCall = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(NwLoginLib.getGoogleApiClient(), leaderboardId,
                LeaderboardVariant.TIME_SPAN_ALL_TIME, nLeaderboardCollection2);
        final String leaderboardId2 = leaderboardId;
        pendingCall.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
            @Override
            public void onResult(Leaderboards.LoadPlayerScoreResult result) {
                // scoreData is always created and always appended. When the result or its score is
                // null, the appended entry is an unfilled NwResultsScoreData, and successful stays
                // as passed in.
                NwResultsScoreData scoreData = new NwResultsScoreData();
                if (result != null) {
                    LeaderboardScore score = result.getScore();
                    if (score != null) {
                        scoreData.setUserId(score.getScoreHolder().getPlayerId());
                        scoreData.setName(score.getScoreHolderDisplayName());
                        scoreData.setScore(score.getRawScore());
                        scoreData.setScoreTag(score.getScoreTag());
                        scoreData.setRank(score.getRank());
                        scoreData.setIsMe();
                    }
                }
                sendGetScoresCallback(resultsFiltered, scoreData, leaderboardId2, successful);
            }
        });
    }

    /**
     * Builds a new array: fetchedScores followed by meScore, if there is one. Example: 3 fetched
     * scores plus meScore give 4 slots with meScore at index 3. Null fetchedScores plus meScore
     * give a single slot.
     */
    final void sendGetScoresCallback(NwResultsScoreData[] fetchedScores, NwResultsScoreData meScore, String leaderboardId2, final boolean successful)
    {
        final int sours1 = fetchedScores != null ? fetchedScores.length :0;
        NwResultsScoreData[] actualResult;
        if (meScore != null)
        {
            actualResult = new NwResultsScoreData[sours1+1];
        }
        else
        {
            actualResult = new NwResultsScoreData[sours1];
        }
        for (int i = 0; i < sours1; ++i)
        {
            actualResult[i] = fetchedScores[i];
        }
        if (meScore != null)
        {
            actualResult[sours1] = meScore;
        }
        this.nwResultsLibDelegate.getScoresFinishedCallback(this.managerType, actualResult, leaderboardId2, successful);
    }

    /**
     * Show Leaderbard.
     * If no leaderboard ID is given, all leaderboards are shown.
     *
     * @param leaderboardId   : the ID of the leaderboard to show
     *
     * @return true if the leaderboard view was started (internet connection exists and user is logged in).
     */
    @Override
    public boolean showLeaderboard(String leaderboardId)
    {
        boolean result = false;
        if(!NwResultsLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else if (!isServiceLoggedIn())
        {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
        }
        else if(leaderboardId != null && leaderboardId.length() != 0)
        {
            try
            {
                // show the leaderboard for the provided board ID
                Intent leaderboardIntent = Games.Leaderboards.getLeaderboardIntent(NwLoginLib.getGoogleApiClient(), leaderboardId);
                // The id is put under the same "leaderboardId" key that onActivityResult reads
                // from the returned intent.
                leaderboardIntent.putExtra("leaderboardId", leaderboardId);
                mAppActivity.startActivityForResult(leaderboardIntent, RC_DISPLAY_LEADERBOARD);

                result = true;
            }
            catch (SecurityException exception)
            {
                exception.printStackTrace();
            }
            catch (NullPointerException nullPointerException)
            {
                nullPointerException.printStackTrace();
            }
        }
        else
        {
            // show all leaderboards
            Intent leaderboardIntent2;
            try
            {
                leaderboardIntent2 = Games.Leaderboards.getAllLeaderboardsIntent(NwLoginLib.getGoogleApiClient());
                mAppActivity.startActivityForResult(leaderboardIntent2, RC_DISPLAY_LEADERBOARD);
                result = true;
            }
            catch (SecurityException exception)
            {
                exception.printStackTrace();
            }
            catch (NullPointerException nullPointerException)
            {
                nullPointerException.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public boolean sendAchievement(String achievementId, int progressPercentage)
    {
        boolean result = false;
        if(!NwResultsLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else if (!isServiceLoggedIn())
        {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
        }
        else if(achievementId == null || achievementId.length() == 0)
        {
            NwLog.e(TAG, "sendAchievement:achievementID is null");
        }
        else if (progressPercentage == 0)
        {
            NwLog.e(TAG, "progressPercentage must be > 0");
        }
        else
        {
            try
            {
                // The fetcher may call onAchievementBufferFetched synchronously from its cache
                // before this returns. It returns false when another achievement load is already
                // running.
                result = NwGoogleResultsAchievementsFetcher.getSharedInstance().fetchAchievementForLib(NwLoginLib.getGoogleApiClient(), this, achievementId, progressPercentage);
            }
            catch (SecurityException sException)
            {
                sException.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void onAchievementBufferFetched(Achievement achievement, String achievementId, int progressPercentage)
    {
        PendingResult pendingResult = null;
        if (achievement != null)
        {
            try
            {
                // For incremental achievements, progressPercentage is sent as the absolute step
                // count. For example, 40 sets the steps to 40 rather than adding 40.
                if (achievement.getType() == Achievement.TYPE_INCREMENTAL)
                {
                    // Increment achievements using the returned achievementId
                    pendingResult = Games.Achievements.setStepsImmediate(NwLoginLib.getGoogleApiClient(), achievement.getAchievementId(), progressPercentage);
                }
                else
                {
                    // If the achievement is NOT an incremental type then it is a one time unlock achievement
                    pendingResult = Games.Achievements.unlockImmediate(NwLoginLib.getGoogleApiClient(), achievement.getAchievementId());
                }

                pendingResult.setResultCallback(new NwGoogleResultsSendAchievementDelegate(managerType, nwResultsLibDelegate, achievement.getAchievementId(), progressPercentage));
            }
            catch (SecurityException sException)
            {
                sException.printStackTrace();
                nwResultsLibDelegate.sendAchievementFinishedCallback(managerType, achievementId, progressPercentage, false);
            }
        }
        else
        {
            // A null achievement means the load failed or no achievement had that id, so failure
            // is reported straight away.
            nwResultsLibDelegate.sendAchievementFinishedCallback(managerType, achievementId, progressPercentage, false);
        }
    }

    @Override
    public boolean getAchievements()
    {
        boolean result = false;
        if(!NwResultsLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else if (!isServiceLoggedIn())
        {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
        }
        else
        {
            NwLog.d(TAG, "getAchievements");

            try
            {
                // The fetcher's own boolean is not used here. The achievements arrive later
                // through onAchievementsFetched.
                NwGoogleResultsAchievementsFetcher.getSharedInstance().fetchAchievements(NwLoginLib.getGoogleApiClient(), this);
                result = true;
            }
            catch (SecurityException sException)
            {
                NwLog.e(TAG, sException.getMessage());
            }
        }
        return result;
    }

    @Override
    public void onAchievementsFetched(NwResultsAchievementData[] myAchievements, boolean fetchResult)
    {
        nwResultsLibDelegate.getAchievementsFinishedCallback(managerType, myAchievements, fetchResult);
    }

    @Override
    public boolean showAchievements()
    {
        boolean result = false;
        if(!NwResultsLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else if (!isServiceLoggedIn())
        {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
        }
        else
        {
            try
            {
                mAppActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(NwLoginLib.getGoogleApiClient()), RC_DISPLAY_ACHIEVEMENTS);
                result = true;
            }
            catch (SecurityException sException)
            {
                sException.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if(requestCode == RC_SIGN_IN_GOOGLE_PLAY)
        {
            NwLoginLib.sharedInstance().onActivityResult(requestCode, resultCode, intent);
        }
        else if (requestCode == RC_DISPLAY_LEADERBOARD)
        {
            // Starts as "" when no intent comes back. getStringExtra may still give null when the
            // extra is missing.
            String leaderboardId = "";
            if (intent != null)
            {
                leaderboardId = intent.getStringExtra("leaderboardId");
            }
            NwLog.d(TAG, "leaderboard view dismissed");

            nwResultsLibDelegate.leaderboardViewControllerDismissCallback(managerType, leaderboardId);

            // When the Games screen reports that a reconnect is needed while the session still
            // counts as logged in, the shared client is disconnected.
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED &&
                    NwLoginLib.sharedInstance().isManagerLoggedIn(NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE))
            {
                NwLoginLib.getGoogleApiClient().disconnect();
            }
        }
        else if (requestCode == RC_DISPLAY_ACHIEVEMENTS)
        {
            NwLog.d(TAG, "achievements view dismissed");

            nwResultsLibDelegate.achievementsViewControllerDismissCallback(managerType);

            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED &&
                    NwLoginLib.sharedInstance().isManagerLoggedIn(NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE))
            {
                NwLoginLib.getGoogleApiClient().disconnect();
            }
        }
        else if (requestCode == RC_DISPLAY_LEADERBOARD)
        {
            nwResultsLibDelegate.leaderboardViewControllerDismissCallback(managerType, null);
        }
    }

    @Override
    public void nwLogInFinishedCallback(NwLoginServiceManager_Type manager, boolean result)
    {
        // Maps the plain boolean to OK or FAILED and forwards it through the three-argument
        // overload.
        nwLogInFinishedCallback(manager, result, result ? NW_LOGIN_STATUS.NW_LOGIN_STATUS_OK : NW_LOGIN_STATUS.NW_LOGIN_STATUS_FAILED);
    }

    public void nwLogInFinishedCallback(NwLoginServiceManager_Type manager, boolean result, NW_LOGIN_STATUS status)
    {
        NwLog.d(TAG, "Google Results: nwLogInFinishedCallback with result " + result);
        // No user data is passed with the login result; null goes in that position.
        nwResultsLibDelegate.nwResultsLogInFinishedCallback(managerType, null, result, status);
    }
}
