/*
 * Loads the signed-in player's Google Play Games achievements in two modes through one shared
 * instance, with a single request running at a time. A full fetch turns each achievement into an
 * NwResultsAchievementData and hands the array to the delegate's onAchievementsFetched. A lib-only
 * fetch, started by fetchAchievementForLib, looks up one achievement's metadata and passes it to
 * onAchievementBufferFetched together with the caller's id and progress. Frozen copies of the
 * metadata are kept after the first load, so later lib-only lookups are answered at once without
 * asking the service again. fetchingAchievements guards against overlapping loads, and onResult
 * clears it on every path.
 */
package com.vellafen.nwresultslib.Google;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.vellafen.nwresultslib.Model.NwResultsAchievementData;
import com.vellafen.nwresultslib.Utils.NwLog;

import java.util.ArrayList;

public class NwGoogleResultsAchievementsFetcher implements ResultCallback<Achievements.LoadAchievementsResult>
{
    /**
     * Created lazily by getSharedInstance with no synchronisation, so it is meant to be reached
     * from one thread.
     */
    private static NwGoogleResultsAchievementsFetcher sharedInstance;

    private static final String TAG = "GOOGLE_ACHIEVEMENT_FETCHER";

    private NwGoogleResultsGetAchievementsDelegate resultsDelegate;
    private ArrayList<NwResultsAchievementData> achievementsList;

    /**
     * Cache of frozen Achievement copies. It stays null until a successful load returns at least
     * one achievement, and it is never cleared afterwards.
     */
    private ArrayList<Achievement> achievementsMetadataList;

    private boolean fetchingAchievements = false;
    /**
     * Set only when a lib-only request starts a load. onResult reads it to pick which delegate
     * method to call, and clears it after doing so.
     */
    private boolean fetchJustForLib;
    private String achievementId;
    private int progress;

    public static NwGoogleResultsAchievementsFetcher getSharedInstance()
    {
        if (sharedInstance == null)
        {
            sharedInstance = new NwGoogleResultsAchievementsFetcher();
        }
        return sharedInstance;
    }

    private NwGoogleResultsAchievementsFetcher()
    {
        // private init
        fetchingAchievements = false;

    }

    public boolean fetchAchievementForLib(GoogleApiClient gapiConnection, NwGoogleResultsGetAchievementsDelegate resultsDelegate, String achievementId, int progress)
    {
        // With a cached list, the answer comes back synchronously, before this method returns: the
        // matching metadata, or null when no id matches the trimmed achievementId. It reports true
        // either way.
        if (achievementsMetadataList != null)
        {
            for (int i = 0; i < achievementsMetadataList.size(); ++i)
            {
                if (achievementsMetadataList.get(i).getAchievementId().equals(achievementId.trim()))
                {
                    this.resultsDelegate.onAchievementBufferFetched(achievementsMetadataList.get(i), achievementId, progress);
                    return true;
                }
            }
            this.resultsDelegate.onAchievementBufferFetched(null, achievementId, progress);
            return true;
        }
        // While a load is already running, the id and progress are not stored. fetchAchievements
        // then logs and returns false, so the request is dropped.
        if (!fetchingAchievements)
        {
            this.progress = progress;
            this.achievementId = achievementId;
            fetchJustForLib = true;
        }
        return fetchAchievements(gapiConnection, resultsDelegate);
    }

    public boolean fetchAchievements(GoogleApiClient gapiConnection, NwGoogleResultsGetAchievementsDelegate resultsDelegate)
    {
        boolean result = false;

        // Overlapping calls are refused here rather than queued, because achievementsList and
        // resultsDelegate belong to the load that is in flight.
        if (fetchingAchievements)
        {
            // already fetching achievements
            NwLog.e(TAG, "achievements already fetching");
        }
        else
        {
            fetchingAchievements = true;
            this.resultsDelegate = resultsDelegate;
            this.achievementsList = new ArrayList<>();
            try
            {
                // The second argument false asks the API for non-forced (possibly cached) data.
                // The result arrives later in onResult, because this instance is registered as the
                // callback.
                Games.Achievements.load(gapiConnection, false).setResultCallback(this);
                result = true;
            }
            catch (SecurityException sException)
            {
                // Both flags are reset so that a failed start does not block later requests.
                fetchingAchievements = false;
                fetchJustForLib = false;
                sException.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult)
    {
        if (loadAchievementsResult.getStatus().isSuccess())
        {
            AchievementBuffer buffer = loadAchievementsResult.getAchievements();
            int achievementCount = buffer.getCount();
            boolean shouldAddToList = false;
            // The cache is filled only on the first successful load that has entries. In the
            // full-fetch loop, shouldAddToList keeps later loads from adding the same achievements
            // a second time.
            if (achievementCount>0 && achievementsMetadataList == null)
            {
                achievementsMetadataList = new ArrayList<Achievement>();
                shouldAddToList = true;
            }
            if (fetchJustForLib)
            {
                fetchJustForLib = false;
                Achievement foundAchievement = null;
                for (int i = 0; i < achievementCount; ++i)
                {
                    Achievement achievement = buffer.get(i);
                    // freeze() gives a copy that stays valid after the AchievementBuffer is
                    // closed, which is why the cache holds frozen entries.
                    achievementsMetadataList.add(achievement.freeze());
                    if (achievement.getAchievementId().equals(achievementId.trim()))
                    {
                        foundAchievement = achievement;
                    }
                }
                resultsDelegate.onAchievementBufferFetched(foundAchievement, achievementId, progress);
                fetchingAchievements = false;
                return;
            }

            for (int i = 0; i < achievementCount; ++i)
            {
                NwResultsAchievementData accomplishment = new NwResultsAchievementData();

                Achievement achievement = buffer.get(i);
                if (shouldAddToList)
                {
                    achievementsMetadataList.add(achievement.freeze());
                }

                accomplishment.setAchievementId(achievement.getAchievementId());
                accomplishment.setName(achievement.getName());

                // Incremental achievements report their current steps as progress, others start at 0.
                int achievementProgress = 0;
                // Example: an incremental achievement with 5 current steps that is still locked
                // reports progress 5. Once unlocked it reports 100, whatever its type.
                if (achievement.getType() == Achievement.TYPE_INCREMENTAL)
                {
                    achievementProgress = achievement.getCurrentSteps();
                }

                // Revealed and hidden achievements are still locked.
                if (achievement.getState() != Achievement.STATE_UNLOCKED)
                {
                    accomplishment.setState("LOCKED");
                }
                else
                {
                    // Otherwise the achievement is unlocked so progress is 100
                    accomplishment.setState("UNLOCKED");
                    achievementProgress = 100;
                }

                accomplishment.setProgress(achievementProgress);
                achievementsList.add(accomplishment);
            }
            buffer.close();

            boolean fetchResult;
            Status status = loadAchievementsResult.getStatus();
            NwLog.d(TAG, String.format("received scores:%s", status.toString()));

            fetchResult = true;

            // The array is sized from the list so that toArray fills it in place. An empty load
            // gives a zero-length array, not null.
            NwResultsAchievementData [] achievementsArray = new NwResultsAchievementData[achievementsList.size()];
            achievementsArray = achievementsList.toArray(achievementsArray);
            resultsDelegate.onAchievementsFetched(achievementsArray, fetchResult);

            fetchingAchievements = false;
            // Dropped so that the next fetchAchievements starts from a fresh list.
            achievementsList = null;

        }
        else
        {
            // A failed lib-only load reports a null achievement, which the delegate treats as a
            // failed send.
            if (fetchJustForLib)
            {
                resultsDelegate.onAchievementBufferFetched(null, achievementId, progress);
                fetchingAchievements = false;
                fetchJustForLib = false;
                return;
            }
            boolean fetchResult;

            fetchResult = false;
            // A failed full fetch passes a null array together with false.
            resultsDelegate.onAchievementsFetched(null, fetchResult);
            fetchingAchievements = false;
            achievementsList = null;
        }
    }
}
