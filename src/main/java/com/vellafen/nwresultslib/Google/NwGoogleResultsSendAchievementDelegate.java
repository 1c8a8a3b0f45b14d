/*
 * Result callback for one achievement update: it keeps the achievement id and percentage given at
 * construction and reports them, with a success flag, to the library delegate held by
 * NwGenericResultsManager once Play Games answers.
 */
package com.vellafen.nwresultslib.Google;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.achievement.Achievements;
import com.vellafen.nwresultslib.NwGenericResultsManager;
import com.vellafen.nwresultslib.NwResultsLibConstants;
import com.vellafen.nwresultslib.NwResultsLibDelegate;

public class NwGoogleResultsSendAchievementDelegate extends NwGenericResultsManager implements ResultCallback<Achievements.UpdateAchievementResult>{
    private static final String TAG = "NWSL_TYPE_GOOGLE";
    private String achId;
    private int percentage;


    /**
     * managerType and delegate are stored by the superclass and read back in onResult as
     * managerType and nwResultsLibDelegate.
     */
    public NwGoogleResultsSendAchievementDelegate(NwResultsLibConstants.NwResultsManagerType managerType, NwResultsLibDelegate delegate, String achId, int percentage){
        super(managerType, delegate);
        this.achId = achId;
        this.percentage = percentage;
    }

    @Override
    public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {
        Log.d(TAG, "sendAchievementCallback status: " + updateAchievementResult.getStatus().toString() + " code: " + updateAchievementResult.getStatus().getStatusCode());
        // Only status code 0 counts as success; any other code is reported as a failure, with the
        // same id and percentage.
        int code = updateAchievementResult.getStatus().getStatusCode();
        boolean success = false;
        if (code == 0){
            success = true;
        }
        nwResultsLibDelegate.sendAchievementFinishedCallback(managerType, achId, percentage, success);
    }
}
