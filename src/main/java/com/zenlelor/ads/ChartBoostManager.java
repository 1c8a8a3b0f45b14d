/*
 * Adapts one ad SDK to the ManagerBase interface, so shared code can cache and show interstitials,
 * more-games screens and rewarded videos, and can pass on activity lifecycle events. A lazily
 * created singleton holds the state. init must succeed before any other call takes effect: it
 * reads two settings and the main activity from NMALib, and every cache, launch and lifecycle
 * method checks m_bInitialised first. Outcomes come back through the anonymous ac delegate built
 * in setChartboostDelegate, which reports displays, clicks, dismissals, failures and rewards to
 * NMALib, tagged CHARTBOOST with the matching ADType.
 */
package com.zenlelor.ads;

import android.app.Activity;
import android.content.Intent;

import com.chartboost.sdk.ac;
import com.chartboost.sdk.c.a_2;
import com.zenlelor.ads.NMALib.Log;
import com.zenlelor.ads.NMALib.NMAStatus;

public class ChartBoostManager extends ManagerBase{
	private static final String DEBUG_TAG = "ChartBoostManager";
	private static ChartBoostManager instance = null;	
	/**
	 * Static and null until init calls setChartboostDelegate; it is handed to the SDK only after
	 * that assignment.
	 */
	private static ac m_ChartBoostDelegate;
	
	/**
	 * Both credentials stay null until init reads them; if either setting is missing, init logs an
	 * error and the manager stays uninitialised.
	 */
	private String m_chartBoostAppID = null;
	private String m_chartBoostAppSignature = null;
	
	/**
	 * Creates the manager on the first call and returns that same object on every later call; the
	 * private constructor stops other code from making a second one.
	 */
	public static ChartBoostManager getInstance() {
        if (instance == null) {
           instance = new ChartBoostManager();
        }
        return instance;
    }
	
	/**
	 * Reached only from getInstance while instance is null, so the guard always passes; it leaves
	 * the delegate null and both flags false until init runs.
	 */
	private ChartBoostManager() {
		if (instance == null)
		{
			instance = this;
			m_ChartBoostDelegate = null;
			m_bInitialised = false;
			m_bCachingEnabled = false;
		}		
	}

	@Override
	public void cacheInterstitial(final String placement) {
		if(isCachingEnabled()){
			if(m_bInitialised == false){
				Log.w(DEBUG_TAG, "Not caching interstitial:" + placement);
				Log.w(DEBUG_TAG, "Not initialised");
			}else{
				
				Log.d(DEBUG_TAG, "Caching ChartBoost Interstitial."
						+"Placement: "+placement);
				com.chartboost.sdk.a_2.e(placement);
			}
		}
		
	}

	@Override
	public void cacheMoreGames(final String placement) {
		if(isCachingEnabled()){
			if(m_bInitialised == false){
				Log.w(DEBUG_TAG, "Not caching More Apps");
				Log.w(DEBUG_TAG, "Not initialised");
			}else{
				Log.d(DEBUG_TAG, "Caching ChartBoost More Apps");
				com.chartboost.sdk.a_2.g(placement);
			}
		}
		
	}

	@Override
	public boolean launchInterstitial(final Activity activity, final String placement) {
		// Returns true only when the SDK call was issued, not when an ad actually appeared; the
		// real outcome arrives later through callbacks such as didDisplayInterstitial or
		// didFailToLoadInterstitial.
		boolean bRet = false;

		if(m_bInitialised == false){
			Log.w(DEBUG_TAG, "Not launching interstitial:" + placement);
			Log.w(DEBUG_TAG, "Not initialised");
		}else if(Utils.isNetworkAvailable(activity) == false){
			Log.w(DEBUG_TAG, "Not launching interstitial:" 
							+ placement);
			Log.w(DEBUG_TAG, "No internet");
		}else{
			// The SDK call is posted to the activity's UI thread, so this method returns true
			// before the Runnable has run.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d(DEBUG_TAG, "Launching ChartBoost Interstitial."
							+"Placement: "+placement);
					
					com.chartboost.sdk.a_2.f(placement);
				}
			});
			bRet = true;
		}

		return bRet; 
	}

	@Override
	public boolean launchMoreGames(final Activity activity, final String placement) {
		boolean bRet = false;

		if(m_bInitialised == false){
			Log.w(DEBUG_TAG, "Not launching more games" + placement);
			Log.w(DEBUG_TAG, "Not initialised");
		}else if(Utils.isNetworkAvailable(activity) == false){
			Log.w(DEBUG_TAG, "Not launching more games:" 
							+ placement);
			Log.w(DEBUG_TAG, "No internet");
		}else{
			
			Log.d(DEBUG_TAG, "Launching ChartBoost More Games Widget."
					+"Placement does not matter for this add provider");
			com.chartboost.sdk.a_2.h(placement);
			bRet = true;
		}
		
		return bRet;
	}

	@Override
	public boolean launchOfferWall(Activity activity, String placement, String appId,
			boolean usePlacementForAppId) {
		return false;
	}

	@Override
	public boolean launchRewardedVideo(final Activity activity, final String placement, String appId,
			boolean usePlacementForAppId) {
		boolean bRet = false;

		if(m_bInitialised == false) {
			Log.w(DEBUG_TAG,"Not launching video:" + placement);
			Log.w(DEBUG_TAG, "Not initialised");
		}else {
			com.chartboost.sdk.a_2.c(placement);
			bRet = true;
		}

		return bRet;
	}

	@Override
	public void init() {
		// Once it has succeeded, later calls do nothing; any failed path leaves the flag false, so
		// a later call can try again.
		if(m_bInitialised == false) {
			if(NMALib.getMainActivity() == null){
				Log.e(DEBUG_TAG, "AdManager's main activity is null");
			}else{
				m_chartBoostAppID = NMALib.getSetting("appID");
				m_chartBoostAppSignature = NMALib.getSetting("appSignature");
				
				// Both settings must be present; one without the other is treated as no
				// credentials at all.
				if (m_chartBoostAppID != null && m_chartBoostAppSignature != null)
				{
					Log.credentials(DEBUG_TAG, "CharBoost App ID: " + m_chartBoostAppID);
					Log.credentials(DEBUG_TAG, "CharBoost App Signature: " + m_chartBoostAppSignature);
					
					com.chartboost.sdk.a_2.a(NMALib.getMainActivity(), 
							m_chartBoostAppID,
							m_chartBoostAppSignature);
					
					// Must run before the next call, because the field is still null from the
					// constructor until this assignment.
					setChartboostDelegate();
					
					com.chartboost.sdk.a_2.a(m_ChartBoostDelegate);
					com.chartboost.sdk.a_2.a(NMALib.getMainActivity());
	                // The flag is set before the following call, which is the same call onStart
	                // makes on each start.
	                m_bInitialised = true;
	                
	                com.chartboost.sdk.a_2.b(NMALib.getMainActivity());
	                
	                Log.d(DEBUG_TAG, "CharboostManager initialised");
	                Log.d(DEBUG_TAG, "Chartboost version: 5.3.0");
				}
				else 
				{
					Log.e(DEBUG_TAG, "No Credentials");
				}
			}
		}
	}

	@Override
	public void onStart() {
		Log.d(DEBUG_TAG, "OnStart()");
		// Each lifecycle hook passes the main activity to the SDK only after init has succeeded,
		// so the SDK receives nothing before setup.
		if(m_bInitialised == true){
			com.chartboost.sdk.a_2.b(NMALib.getMainActivity());
		}
	}

	@Override
	public void onStop() {
		Log.d(DEBUG_TAG, "onStop()");
		if(m_bInitialised == true){
			com.chartboost.sdk.a_2.f(NMALib.getMainActivity());
		}
	}

	@Override
	public void onDestroy() {
		Log.d(DEBUG_TAG, "onDestroy()");
		if(m_bInitialised == true){
			com.chartboost.sdk.a_2.g(NMALib.getMainActivity());
		}
	}

	@Override
	public void onBackPressed() {
	    // Short-circuit evaluation means a_2.h() is never called before init has succeeded.
	    if (m_bInitialised == true && com.chartboost.sdk.a_2.h())
	        com.chartboost.sdk.a_2.d();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	
	}

	@Override
	public void onPause() {
		Log.d(DEBUG_TAG, "onPause");
		if(m_bInitialised == true){
			com.chartboost.sdk.a_2.e(NMALib.getMainActivity());
		}
	}

	@Override
	public void onResume() {
		Log.d(DEBUG_TAG, "onResume");
		if(m_bInitialised == true){
			com.chartboost.sdk.a_2.d(NMALib.getMainActivity());
		}
	}
	
	@Override
	public void onBannerVisibilityChange(boolean visible) {
		Log.d(DEBUG_TAG, "onBannerVisibilityChange " + visible);
	}
	
	@Override
	public void adBannerViewToAdLayout() {
		Log.d(DEBUG_TAG, "adBannerViewToAdLayout");			
	}
	
	public void setChartboostDelegate()
	{
		
		m_ChartBoostDelegate = new ac(){
			
			// Every should* callback returns true for any location, so this delegate never blocks
			// a request or a display.
			@Override
			public boolean shouldRequestInterstitial(String location) {
			    return true;
			}
			
			@Override
			public boolean shouldDisplayInterstitial(String location) {
	            return true;
			}
			
			@Override
			public void didCacheInterstitial(String location) {
				Log.d(DEBUG_TAG, "didCacheInterstitial: " + location);
			}
			
			@Override
			public void didFailToLoadInterstitial(String location, 
					a_2.b_2 error) {			
				NMALib.onAdFailure(location, 
						NMALib.ManagerType.CHARTBOOST, 
						getStatusFromChartboostErrorCode(error), 
						NMALib.ADType.INTERSTITIAL,
						error.name());
				
				Log.d(DEBUG_TAG, "didFailToLoad " + location 
						+ " with error: "+error.name());
			}
			
			@Override
			public void didDismissInterstitial(String location) {
				NMALib.onAdDismiss(location,
						NMALib.ManagerType.CHARTBOOST, 
						NMAStatus.NMA_DISMISS_STATUS_CLOSED, 
						NMALib.ADType.INTERSTITIAL);
				Log.d(DEBUG_TAG, "didDismissInterstitial " + location);
				// cache the next interstitial for this placement
				com.chartboost.sdk.a_2.e(location);
			}
			
			@Override
			public void didCloseInterstitial(String location) {
				Log.d(DEBUG_TAG, "didCloseInterstitial " + location);
			}
			
			@Override
			public void didClickInterstitial(String location) {
				Log.d(DEBUG_TAG, "didClickInterstitial " + location);
				NMALib.onAdClicked(location,
						NMALib.ManagerType.CHARTBOOST, 
						NMALib.ADType.INTERSTITIAL);
			}
				
			
			@Override
			public void didDisplayInterstitial(String location) {
				NMALib.onAdDisplay(location, 
						NMALib.ManagerType.CHARTBOOST, 
						NMALib.ADType.INTERSTITIAL);
				Log.d(DEBUG_TAG, "didShowInterstitial " + location);
			}
			
			@Override
			public boolean shouldRequestMoreApps(String location) {
				return true;
			}
			
			@Override
			public boolean shouldDisplayMoreApps(String location) {
				 return true;
			}
			
			@Override
			public void didFailToLoadMoreApps(String location, 
					a_2.b_2 error) {
				Log.d(DEBUG_TAG, "didFailToLoadMoreApps with error: "
						+error.name());
				NMALib.onAdFailure(location, 
						NMALib.ManagerType.CHARTBOOST, 
						getStatusFromChartboostErrorCode(error),
						NMALib.ADType.MORE_GAMES,
						error.name());
			}
				
			
			@Override
			public void didCacheMoreApps(String location) {
				Log.d(DEBUG_TAG, "didCacheMoreApps");
			}
			
			@Override
			public void didDismissMoreApps(String location) {
				NMALib.onAdDismiss(location,
						NMALib.ManagerType.CHARTBOOST, 
						NMAStatus.NMA_DISMISS_STATUS_CLOSED, 
						NMALib.ADType.MORE_GAMES);
				Log.d(DEBUG_TAG, "didDismissMoreApps");			
			}
			
			@Override
			public void didCloseMoreApps(String location) {
				Log.d(DEBUG_TAG, "didCloseMoreApps");			
			}
			
			@Override
			public void didClickMoreApps(String location) {
				Log.d(DEBUG_TAG, "didClickMoreApps");
				NMALib.onAdClicked(location,
						NMALib.ManagerType.CHARTBOOST, 
						NMALib.ADType.MORE_GAMES);
			}
			
			@Override
			public void didDisplayMoreApps(String location) {
				Log.d(DEBUG_TAG, "didShowMoreApps");
				NMALib.onAdDisplay(location,
						NMALib.ManagerType.CHARTBOOST, 
						NMALib.ADType.MORE_GAMES);
			}
			public void didFailToRecordClick(String uri, 
					a_2.a_3 error) {
				Log.d(DEBUG_TAG, "didFailToLoadUrl "+uri);
			}

			@Override
			public void didCacheRewardedVideo(String location) {
				Log.d(DEBUG_TAG, "didCacheRewardedVideo");
			}

			@Override
			public void didFailToLoadRewardedVideo(String location, 
					a_2.b_2 error) {
				Log.d(DEBUG_TAG, "didFailToLoadRewardedVideo with error " 
						+ error.name());
				NMALib.onAdFailure(location, 
						NMALib.ManagerType.CHARTBOOST, 
						getStatusFromChartboostErrorCode(error),
						NMALib.ADType.REWARDED_VIDEO,
						error.name());
			}

			@Override
			public void didDismissRewardedVideo(String location) {
				Log.d(DEBUG_TAG, "didDismissRewardedVideo");
				NMALib.onAdDismiss(location,
						NMALib.ManagerType.CHARTBOOST, 
						NMAStatus.NMA_DISMISS_STATUS_CLOSED, 
						NMALib.ADType.REWARDED_VIDEO);
			}

			@Override
			public void didCloseRewardedVideo(String location) {
				Log.d(DEBUG_TAG, "didCloseRewardedVideo");
			}

			@Override
			public void didClickRewardedVideo(String location) {
				Log.d(DEBUG_TAG, "didClickRewardedVideo");
				NMALib.onAdClicked(location, 
						NMALib.ManagerType.CHARTBOOST, 
						NMALib.ADType.REWARDED_VIDEO);
			}

			@Override
			public void didCompleteRewardedVideo(String location, int reward) {
				Log.d(DEBUG_TAG, "didCompleteRewardedVideo with reward " + reward);
				NMALib.onAdDismiss(location, 
						NMALib.ManagerType.CHARTBOOST, 
						NMAStatus.NMA_DISMISS_STATUS_COMPLETED,
						NMALib.ADType.REWARDED_VIDEO);
				NMALib.onRewardReceived(reward, false);
			}

			@Override
			public void didDisplayRewardedVideo(String location) {
				Log.d(DEBUG_TAG, "didDisplayRewardedVideo");
				NMALib.onAdDisplay(location,NMALib.ManagerType.CHARTBOOST, NMALib.ADType.REWARDED_VIDEO);
			}
			
			
			@Override
			public boolean shouldDisplayRewardedVideo(String location) {
				return true;
			}
		};
	}
	
	/**
	 * Maps each SDK error to an NMAStatus; for example, both NETWORK_FAILURE and
	 * INTERNET_UNAVAILABLE become NMA_FAILED_STATUS_NETWORK_ERROR, and any value not listed stays
	 * NMA_FAILED_STATUS_UNKNOWN_ERROR. error must be non-null, because a switch on a null enum
	 * throws NullPointerException.
	 */
	public NMAStatus getStatusFromChartboostErrorCode(a_2.b_2 error){
		NMAStatus returnStatus = NMAStatus.NMA_FAILED_STATUS_UNKNOWN_ERROR;
		
		switch(error){
		case INTERNAL:
			returnStatus = NMAStatus.NMA_FAILED_STATUS_INTERNAL_ERROR;
			break;
		case INTERNET_UNAVAILABLE:
			returnStatus = NMAStatus.NMA_FAILED_STATUS_NETWORK_ERROR;
			break;
		case TOO_MANY_CONNECTIONS:
			returnStatus = NMAStatus.NMA_FAILED_STATUS_TOO_MANY_CONNECTIONS;
			break;
		case WRONG_ORIENTATION:
			returnStatus = NMAStatus.NMA_FAILED_STATUS_WRONG_ORIENTATION;
			break;
		case FIRST_SESSION_INTERSTITIALS_DISABLED:
			returnStatus = NMAStatus.NMA_FAILED_STATUS_FIRST_SESSION_DISABLED;
			break;
		case NETWORK_FAILURE:
			returnStatus = NMAStatus.NMA_FAILED_STATUS_NETWORK_ERROR;
			break;
		case NO_AD_FOUND:
			returnStatus = NMAStatus.NMA_FAILED_STATUS_NO_FILL;
			break;
		case SESSION_NOT_STARTED:
			returnStatus = NMAStatus.NMA_FAILED_STATUS_SESSION_NOT_STARTED;
			break;
		case IMPRESSION_ALREADY_VISIBLE:
			returnStatus = NMAStatus.NMA_FAILED_STATUS_AD_ALREADY_VISIBLE;
			break;
		case USER_CANCELLATION:
			returnStatus = NMAStatus.NMA_FAILED_STATUS_USER_CANCELLATION;
			break;
		case INVALID_LOCATION:
			returnStatus = NMAStatus.NMA_FAILED_STATUS_INVALID_LOCATION;
			break;
		default:
			break;
		}
		return returnStatus;
	}
	

}
