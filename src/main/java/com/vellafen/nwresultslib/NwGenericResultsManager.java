/*
 * Base class for result-service managers: each method is a default that does nothing and returns
 * false, so a subclass overrides only what its service supports. NwResultsLib routes calls to a
 * manager by the type passed to the constructor, and passes each false default back to its own
 * caller unchanged.
 */
package com.vellafen.nwresultslib;

import android.content.Intent;

import com.vellafen.nwloginlib.NwLoginLibConstants;
import com.vellafen.nwresultslib.Model.NwResultsUserData;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsManagerType;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsTimeScope;

public abstract class NwGenericResultsManager
{

	/**
	 * NwResultsLib compares this to pick the target manager and to allow only one manager per
	 * type.
	 */
	protected NwResultsManagerType managerType;
	protected NwResultsLibDelegate nwResultsLibDelegate;
	protected NwLoginLibConstants.NwLoginServiceManager_Type serviceType;
    protected NwResultsUserData me;

    
    public NwGenericResultsManager(NwResultsManagerType type, NwResultsLibDelegate delegate){
        managerType = type;
        nwResultsLibDelegate = delegate;
        // Starts at NW_LOGIN_SERVICE_TYPE_COUNT; nothing in this class changes it.
        serviceType = NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_COUNT;

    }

    public NwResultsManagerType getManagerType(){
    	return managerType;
    }
    
    /**
     *  Login
     */
    public boolean login(){
        return false;
    }
    
    public boolean isServiceLoggedIn(){
        return false;
    }

    public boolean logout(){
        return false;
    }
    
    public boolean fetchCurrentPlayerDetails(){
        return false;
    }

    /**
     *  Scores and Leaderboards
     */
    public boolean sendScore(long score, String leaderboardID){
        return false;
    }
    
    /**
     * Empty by default; NwResultsLib forwards every activity result to each registered manager
     * through this method.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent data){
    }
    
    public boolean showLeaderboard(String leaderboardID){
        return false;
    }
    
    public boolean getScores(String leaderboardID, int start, int max, NwResultsTimeScope timeScope, String[] playerIDs, boolean social, int requestID){
        return false;
    }


    /**
     *  Achievements
     */
    public boolean getAchievements(){
        return false;
    }
    
    public boolean sendAchievement(String achievementID, int percentComplete){
        return false;
    }
    
    public boolean showAchievements(){
        return false;
    }

    
}
