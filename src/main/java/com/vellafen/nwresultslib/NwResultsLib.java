/*
 * Holds at most one result manager per NwResultsManagerType in a static list and forwards each
 * call to the manager whose type matches. getSharedInstance creates the singleton lazily and runs
 * nativeInit each time it creates one. onDestroy ends the native side and drops both the list and
 * the instance, so the next getSharedInstance starts fresh and runs native init again. Each
 * dispatch method returns false when no manager was added or none matches the type; otherwise it
 * returns the manager's own answer.
 */
package com.vellafen.nwresultslib;

import android.app.Activity;
import android.content.Intent;

import com.vellafen.nwresultslib.Google.NwGoogleResultsManager;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsManagerType;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsTimeScope;
import com.vellafen.nwresultslib.Utils.NwLog;

import java.util.ArrayList;

public class NwResultsLib {

    /**
     * Static and created on the first addManager call with a non-null manager; null before that
     * and after onDestroy.
     */
    private static ArrayList<NwGenericResultsManager> s_ManagersList;
    private static NwResultsLib sharedInstance;
    
    private NwResultsLib(){
        
    }
    
    public static NwResultsLib getSharedInstance(){
    	// Because onDestroy sets sharedInstance to null, a later call here runs nativeInit again.
    	if(sharedInstance == null){
    		sharedInstance = new NwResultsLib();
    		nativeInit();
    	}
    	return sharedInstance;
    }
    
    /**
     *  GooglePlay
     */
    public boolean addGooglePlayManager(NwResultsLibDelegate delegate, Activity activity, boolean isToCreateClient){
        boolean toRet = false;

    	NwLog.d("addGooglePlusManager");

        // A null delegate is rejected before any manager is built; the activity is passed on
        // unchecked.
        if(delegate == null){
        	NwLog.e("addGooglePlusManager; false: specify a valid delegate");
            
        }else{
        	NwGoogleResultsManager manager = new NwGoogleResultsManager(delegate, activity, isToCreateClient);
            // addManager returns false when a manager of the same type already exists, so a second
            // call keeps the first manager and its delegate.
            if(addManager(manager) == true){
            	NwLog.d("addGooglePlusManager: added");
                toRet = true;
            }else{
            	NwLog.w("addGooglePlusManager: ALREADY added");
            }
        }
        
        return toRet;
    }

    /**
     *  Facebook
     */
    public boolean addFacebookManager(NwResultsLibDelegate delegate, Activity activity){
    	NwLog.d("addFacebookManager");
        if(delegate == null){
        	NwLog.e("addFacebookManager: null delegate;");
            return false;
        }
        return false;
    }
    

    
    
    /**
     * Counts managers of the same type and adds the new one only when the count is zero, which
     * keeps at most one per type; a null manager returns false.
     */
    private boolean addManager(NwGenericResultsManager manager){
        boolean toRet = false;
        if(manager != null){
            if(s_ManagersList == null){
                s_ManagersList = new ArrayList<NwGenericResultsManager>();
            }
        	int count = 0;
        	for(NwGenericResultsManager m : s_ManagersList){
        		if(m.getManagerType() == manager.getManagerType()){
        			count++;
        		}
        	}
        	if(count == 0){
        		toRet = s_ManagersList.add(manager);
        	}
        }
        return toRet;
    }
    
    public boolean loginManager(NwResultsManagerType type){
        if(s_ManagersList != null){
        	// type must be non-null once the list exists, since type.toString() is called for the
        	// log line before the search.
        	NwLog.d(String.format("loginManager:%s", type.toString()));
            // The first matching manager is used, and addManager makes sure there is no second
            // one.
            for(NwGenericResultsManager manager : s_ManagersList)
            	if (manager.getManagerType() == type) { 
            		return manager.login();
            	}
        }
        return false;
    }
    
    /**
     * This one logs nothing, so a null type just matches no manager and returns false.
     */
    public boolean isManagerLoggedIn(NwResultsManagerType type){
        if(s_ManagersList != null){
            for(NwGenericResultsManager manager : s_ManagersList){
                if(manager.getManagerType() == type){
                    return manager.isServiceLoggedIn();
                }
            }
        }
        return false;
    }
    
    public boolean logoutManager(NwResultsManagerType type){
        if(s_ManagersList != null){
        	NwLog.d(String.format("logoutManager:%s", type.toString()));
            for(NwGenericResultsManager manager : s_ManagersList){
                if(manager.getManagerType() == type){
                    return manager.logout();
                }
            }
        }
        return false;
    }
    
    public boolean fetchCurrentPlayerDetails(NwResultsManagerType type){
        if(s_ManagersList != null){
        	NwLog.d(String.format("fetchCurrentPlayerDetails:%s", type.toString()));
            for(NwGenericResultsManager manager : s_ManagersList){
                if(manager.getManagerType() == type){
                    return manager.fetchCurrentPlayerDetails();
                }
            }
        }
        return false;
    }
    
    public boolean sendScore(NwResultsManagerType type, long score, String leaderboardID){
        if(s_ManagersList != null){
        	NwLog.d(String.format("sendScore:%s", type.toString()));
            for(NwGenericResultsManager manager : s_ManagersList){
                if(manager.getManagerType() == type){
                    return manager.sendScore(score, leaderboardID);
                }
            }
        }
        return false;
    }
    
    public boolean getScores(NwResultsManagerType type, String leaderboardID, int start, int max, NwResultsTimeScope timeScope, String[] playerIDs, boolean social, int requestID){
        if(s_ManagersList != null){
        	NwLog.d(String.format("getScores:%s", type.toString()));
            for(NwGenericResultsManager manager : s_ManagersList){
                if(manager.getManagerType() == type){
                    // The arguments pass through unchanged; this class does not check paging or
                    // scope.
                    return manager.getScores(leaderboardID, start, max, timeScope, playerIDs, social, requestID);
                }
            }
        }
        return false;
    }
    
    public boolean showLeaderboard(NwResultsManagerType type, String leaderboardID){
        if(s_ManagersList != null){
        	NwLog.d(String.format("showLeaderboard:%s", type.toString()));
            for(NwGenericResultsManager manager : s_ManagersList){
                if(manager.getManagerType() == type){
                    return manager.showLeaderboard(leaderboardID);
                }
            }
        }
        return false;
    }
    
    public boolean sendAchievement(NwResultsManagerType type, String achievementID, int percentComplete){
        if(s_ManagersList != null){
        	NwLog.d(String.format("sendAchievement:%s", type.toString()));
            for(NwGenericResultsManager manager : s_ManagersList){
                if(manager.getManagerType() == type){
                    return manager.sendAchievement(achievementID, percentComplete);
                }
            }
        }
        return false;
    }
    
    public boolean getAchievements(NwResultsManagerType type){
        if(s_ManagersList != null){
        	NwLog.d(String.format("getAchievements:%s", type.toString()));

            for(NwGenericResultsManager manager : s_ManagersList){
                if(manager.getManagerType() == type){
                    return manager.getAchievements();
                }
            }
        }
        return false;
    }
    
    public boolean showAchievements(NwResultsManagerType type){
        if(s_ManagersList != null){
        	NwLog.d(String.format("showAchievements:%s", type.toString()));
            for(NwGenericResultsManager manager : s_ManagersList){
                if(manager.getManagerType() == type){
                    return manager.showAchievements();
                }
            }
        }
        return false;
    }
    
    /**
     * Every registered manager receives each result, whatever its type.
     */
    public static void onActivityResult(int requestCode, int responseCode, Intent data) {
    	NwLog.d("onActivityResult");

        if(s_ManagersList != null){
            for(NwGenericResultsManager manager : s_ManagersList){
               manager.onActivityResult(requestCode, responseCode, data);
            }
        }
    }
    
    public static boolean getDebugLogEnabled(){
    	return NwLog.isLogEnabled();
    }
    public static void setDebugLogEnabled(boolean t){
    	NwLog.setLogEnabled(t);
    }
    /**
     * The log tag is set to NWRL every time the level is set.
     */
    public static void setDebugLogLevel(int level){
    	NwLog.setLogTag("NWRL");
    	NwLog.setLogLevel(level);
    }
    /**
     * Hands termination to the native side and clears the manager list and shared instance.
     */
    public static void onDestroy(){
    	// Native termination runs before the Java state is cleared.
    	onNwrlTerminate();
    	s_ManagersList = null;
    	sharedInstance = null;
    }

    // Native methods
    public static native void nativeInit();
    public static native void onNwrlTerminate();

}
