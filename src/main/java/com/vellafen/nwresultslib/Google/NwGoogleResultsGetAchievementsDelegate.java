package com.vellafen.nwresultslib.Google;

import com.google.android.gms.games.achievement.Achievement;
import com.vellafen.nwresultslib.Model.NwResultsAchievementData;

/**
 * Callbacks raised by NwGoogleResultsAchievementsFetcher when a load finishes.
 */
public interface NwGoogleResultsGetAchievementsDelegate
{
    /**
     *
     * Notifies the results library with the achievements fetched from the service
     *
     * @param achievements:     the achievement data array
     *
     * @param successful:       YES if the operation was successful, NO otherwise
     */
    public void onAchievementsFetched(NwResultsAchievementData[] achievements, boolean successful);

    /**
     * Gets the matching achievement, or null when it was not found or the load failed, along with
     * the id and progress the caller originally asked for.
     */
    public void onAchievementBufferFetched(Achievement achievement, String achievementId, int progressPercentage);
}
