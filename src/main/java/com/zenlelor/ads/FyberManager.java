/*
 * Adapts the Fyber (SponsorPay) SDK to NMALib's manager interface for rewarded video,
 * interstitials and the offer wall. init reads credentials from NMALib settings and starts the
 * SDK; launch methods return false until it succeeds. Every launch stores its placement in the
 * shared static m_sLastLaunchedPlacement, which the three listener classes and onActivityResult
 * use to attribute events. SDK activities are started with request codes 11 to 13, and the host
 * must forward activity results here so dismissals are reported and coin requests are scheduled.
 */
package com.zenlelor.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.zenlelor.ads.NMALib.ADType;
import com.zenlelor.ads.NMALib.ManagerType;
import com.zenlelor.ads.NMALib.NMAStatus;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.SponsorPayPublisher.UIStringIdentifier;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.interstitial.SPInterstitialAdCloseReason;
import com.sponsorpay.publisher.interstitial.SPInterstitialRequestListener;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;
import com.sponsorpay.utils.SponsorPayLogger;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FyberManager extends ManagerBase {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static FyberManager sharedInstance;
	private static final String DEBUG_TAG = "FyberManager";

	/**
	 * Static so it can be set before any instance exists; initFyberUserId must run before init,
	 * which passes it to SponsorPay.start.
	 */
	private static String m_fyberUserId = null;
	private String m_fyberAppId;
	private String m_fyberSecurityToken;

	/**
	 * These codes are matched in onActivityResult and used by the listeners when starting SDK
	 * activities.
	 */
	public static final int REQUEST_CODE_OFFER_WALL = 11;
	public static final int REQUEST_CODE_INTERSTITIAL = 12;
	public static final int REQUEST_CODE_REWARDED_VIDEO = 13;
	/**
	 * True after the offer wall closes, false after a rewarded video closes; read by
	 * FyberCurrencyServerListener when coins arrive.
	 */
	static boolean isTokensRequestForOfferWall = false;
	/**
	 * One slot shared by all ad types, so launching another ad before earlier callbacks arrive
	 * attributes those callbacks to the newer placement.
	 */
	static String m_sLastLaunchedPlacement = null;

	static SPCurrencyServerListener serverListener = new FyberCurrencyServerListener();
	static SPBrandEngageRequestListener videoListener = new FyberBrandEngageListener();
	private static SPInterstitialRequestListener interstitialListener = new FyberInterstitialListener();
	/**
	 * A single thread, so delayed coin requests run one at a time in the order scheduled.
	 */
	private static final ScheduledThreadPoolExecutor coinRequestExecutor = new ScheduledThreadPoolExecutor(1);

	public FyberManager() {
	}

	public static FyberManager getInstance() {

		if (null == sharedInstance) {
			sharedInstance = new FyberManager();
		}
		return sharedInstance;
	}

	public static void initFyberUserId(String userId)
	{
		m_fyberUserId = userId;
	}
	
	@Override
	public void init() {
		
		// check if module wasn't previously initialized 
		if (m_bInitialised)
			return;
	
	    // try to get credentials
        m_fyberAppId = NMALib.getSetting("ApplicationKey_fyber");
        // Both settings must be non-null; otherwise init logs "No Credentials", stays
        // uninitialised, and a later call tries again.
        m_fyberSecurityToken = NMALib.getSetting("SecurityToken");

        if (m_fyberAppId != null && m_fyberSecurityToken != null) {
        	
        	// check user id
        	if (m_fyberUserId == null)
        		NMALib.Log.e(DEBUG_TAG, "Fyber user id is null; Call NMALib.initFyberUserId() before calling NMALib.init()");
        	
            NMALib.Log.credentials(DEBUG_TAG, "Fyber app id: " + m_fyberAppId);
            
            Activity mainActivity = NMALib.getMainActivity();
            if (mainActivity == null) {
            	
            	NMALib.Log.e(DEBUG_TAG, "Fyber init: failed to get main activity");
            } else {
            	
            	// A null user id is only logged above, so the SDK is started with it anyway.
            	SponsorPay.start(m_fyberAppId, m_fyberUserId, m_fyberSecurityToken, mainActivity);
            	
            	// SDK reward and coin notifications are off by default; launchRewardedVideo,
            	// launchOfferWall and requestNewCoins turn them on per call.
            	SPBrandEngageClient.INSTANCE.setShowRewardsNotification(false);
            	SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(false);
            	
            	if (NMALib.isDebugEnabled())
            		SponsorPayLogger.enableLogging(true);
            	
            	// Set only once the SDK has started, so a missing main activity leaves the manager
            	// uninitialised and a later init retries.
            	m_bInitialised = true;
            	NMALib.Log.d(DEBUG_TAG, "FyberManager initialised with version: " + SponsorPay.RELEASE_VERSION_STRING);
            }
        } else {
        	NMALib.Log.e(DEBUG_TAG, "No Credentials");
        }
	}
    /**
     * Returns true when the request is issued, not when coins arrive; the result comes through
     * FyberCurrencyServerListener, tagged with whatever isTokensRequestForOfferWall the last
     * activity result left.
     */
    public boolean requestNewCoins(String placementId, boolean showNotification)
    {
    	boolean bSuccess = false;
    	if (m_bInitialised) {
    		
    		SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(showNotification);
    		SponsorPayPublisher.requestNewCoins(NMALib.getMainActivity(), serverListener, placementId);
			bSuccess = true;
    	}
    	return bSuccess;
    }


	@Override
	public void adBannerViewToAdLayout() { }

	@Override
	public void onBannerVisibilityChange(boolean toVisible) { }

	@Override
	public void onStart() {
	}
	
	@Override
	public void onStop() {
	}
	
	@Override
	public void onPause() {
	
	}

	@Override
	public void onResume() {
		
	}
	
	@Override
	public void onDestroy() {
	}

	@Override
	public boolean launchMoreGames(Activity currentActivity, String alertText) {
		// More-games ads are not offered by this manager, so launching always reports failure.
		return false;
	}
	
	@Override
	public void cacheMoreGames(String placementId)
	{
		
	}

	@Override
	public boolean launchRewardedVideo(Activity currentActivity, String placementId, String notificationText, final boolean showNotification)	
	{
		boolean bSuccess = false;
		
		if (m_bInitialised) {
			
			// Stored before any UI work is posted, so listener callbacks see this placement.
			m_sLastLaunchedPlacement = placementId;
		
			// Both runnables go to the UI thread in order, so the notification setting is applied
			// before the video request runs.
			NMALib.getMainActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					SPBrandEngageClient.INSTANCE.setShowRewardsNotification(showNotification);
				}
			});
			
        	if(notificationText != null) {
				
				SponsorPayPublisher.setCustomUIString(
					UIStringIdentifier.MBE_REWARD_NOTIFICATION,
					notificationText
					);
        	}

    		NMALib.getMainActivity().runOnUiThread(new Runnable() {

    			public void run() {
    				// A false return is reported at once as REQUEST_ERROR; otherwise the outcome
    				// arrives later through FyberBrandEngageListener.
    				if (!SponsorPayPublisher.getIntentForMBEActivity(NMALib.getMainActivity(), videoListener, serverListener)) {
    					NMALib.onAdFailure(m_sLastLaunchedPlacement, ManagerType.FYBER, NMAStatus.NMA_FAILED_STATUS_REQUEST_ERROR, ADType.REWARDED_VIDEO, "getIntentForMBEActivity returned false");
    				}
    			}
    		});
			// True means the request was queued, not that a video was shown.
			bSuccess = true;
		} else
			Log.e(DEBUG_TAG, "launchRewardedVideo: manager is not initialised");
		
		return bSuccess;
	}

	@Override
	public boolean launchInterstitial(Activity currentActivity, String placementId) {

		boolean bSuccess = false;
		
		if (m_bInitialised) {
			
			m_sLastLaunchedPlacement = placementId;
			
			// The return value is not used; availability and errors arrive through
			// FyberInterstitialListener.
			SponsorPayPublisher.getIntentForInterstitialActivity(NMALib.getMainActivity(), interstitialListener);
			
			bSuccess = true;
		} 
		
		return bSuccess;
	}

	@Override
	public void cacheInterstitial(String placementId) {
		
	}

	@Override
	public boolean launchOfferWall(Activity currentActivity, 
									String placementName, 
									String coinsNotificationText, 
									final boolean areCoinsCreditedInBackground) {
		boolean bSuccess = false;
		if (m_bInitialised) {
			
			m_sLastLaunchedPlacement = placementName;
			
			NMALib.getMainActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The background-crediting flag is reused as the SDK's show-rewards setting.
					SPBrandEngageClient.INSTANCE.setShowRewardsNotification(areCoinsCreditedInBackground);
				}
			});
			
        	if (coinsNotificationText != null) {
				
				SponsorPayPublisher.setCustomUIString(
					UIStringIdentifier.VCS_COINS_NOTIFICATION,
					coinsNotificationText
					);
        	}
    		
        	Intent otspintentActivity = SponsorPayPublisher.getIntentForOfferWallActivity(NMALib.getMainActivity(), false);
        	// Unlike video, the offer wall is started directly on the calling thread, so display
        	// is reported immediately after.
        	NMALib.getMainActivity().startActivityForResult(otspintentActivity, REQUEST_CODE_OFFER_WALL);
			
			NMALib.onAdDisplay(m_sLastLaunchedPlacement, ManagerType.FYBER, ADType.OFFER_WALL);
			bSuccess = true;
		} else
			Log.e(DEBUG_TAG, "launchOfferWall: manager is not initialised");
		
		return bSuccess;
	}

	@Override
	public void onBackPressed() { }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Both coin requests below wait three seconds after the activity closes before asking the
		// server.
		int THREE_SECONDS_DELAY = 3; // in seconds
		// Offer-wall close: schedule a coin request, report CLOSED, and mark coins as offer-wall
		// coins; the flag is set well before the three-second delay ends.
		if((requestCode == REQUEST_CODE_OFFER_WALL)){
			
            //Make delay before requesting coins
						
			coinRequestExecutor.schedule(
			    new Runnable(){
			        public void run()
			        {
			            SponsorPayPublisher.requestNewCoins(NMALib.getMainActivity(), serverListener);
			        }
			    },
			    THREE_SECONDS_DELAY,
			    TimeUnit.SECONDS
			    );
			
			NMALib.onAdDismiss(m_sLastLaunchedPlacement, ManagerType.FYBER, NMAStatus.NMA_DISMISS_STATUS_CLOSED, ADType.OFFER_WALL);
            isTokensRequestForOfferWall = true;
		}
		
        // Maps ENGAGEMENT_STATUS: CLOSE_FINISHED to COMPLETED, CLOSE_ABORTED to ABORTED, ERROR to
        // CLOSED_WITH_ERROR; missing data or a missing extra reports CLOSED, and any other string
        // reports no dismissal.
        if (requestCode == REQUEST_CODE_REWARDED_VIDEO) {
        if ( data != null ) {
        String stringResult = data.getStringExtra("ENGAGEMENT_STATUS");
        if ( stringResult != null ) {
        	
        	if (stringResult.equals("CLOSE_FINISHED")) {
        		NMALib.onAdDismiss(m_sLastLaunchedPlacement, ManagerType.FYBER, NMAStatus.NMA_DISMISS_STATUS_COMPLETED, ADType.REWARDED_VIDEO);
        	}
        	
        	if (stringResult.equals("CLOSE_ABORTED")) {
        		NMALib.onAdDismiss(m_sLastLaunchedPlacement, ManagerType.FYBER, NMAStatus.NMA_DISMISS_STATUS_ABORTED, ADType.REWARDED_VIDEO);
        	}
        	
        	if (stringResult.equals("ERROR")) {
        		NMALib.onAdDismiss(m_sLastLaunchedPlacement, ManagerType.FYBER, NMAStatus.NMA_DISMISS_STATUS_CLOSED_WITH_ERROR, ADType.REWARDED_VIDEO);
        	}
        } else {
        	NMALib.onAdDismiss(m_sLastLaunchedPlacement, ManagerType.FYBER, NMAStatus.NMA_DISMISS_STATUS_CLOSED, ADType.REWARDED_VIDEO);
        }
        } else {
        	NMALib.onAdDismiss(m_sLastLaunchedPlacement, ManagerType.FYBER, NMAStatus.NMA_DISMISS_STATUS_CLOSED, ADType.REWARDED_VIDEO);
        }
        // Cleared before scheduling so the coins from this request are tagged as rewarded-video
        // coins.
        isTokensRequestForOfferWall = false;
        coinRequestExecutor.schedule(
            new Runnable(){
                public void run()
                {
                    SponsorPayPublisher.requestNewCoins(NMALib.getMainActivity(), serverListener);
                }
            },
            THREE_SECONDS_DELAY,
            TimeUnit.SECONDS
            );
        }
        
        // With null data no interstitial event is reported at all.
        if ( requestCode == REQUEST_CODE_INTERSTITIAL && data != null) {
        	SPInterstitialAdCloseReason stringResult = (SPInterstitialAdCloseReason) data
        		.getSerializableExtra("AD_STATUS");
	        if ( stringResult != null ) {
	        	// ReasonError and ReasonUnknown both report CLOSED_WITH_ERROR and log the SDK's
	        	// ERROR_MESSAGE extra.
	        	if (stringResult.equals(SPInterstitialAdCloseReason.ReasonError) 
	        			|| stringResult.equals(SPInterstitialAdCloseReason.ReasonUnknown)) {
	        		String errorMessage = data
	        				.getStringExtra("ERROR_MESSAGE");
	        		NMALib.onAdDismiss(m_sLastLaunchedPlacement, ManagerType.FYBER, NMAStatus.NMA_DISMISS_STATUS_CLOSED_WITH_ERROR, ADType.INTERSTITIAL);
	        		NMALib.Log.e(DEBUG_TAG, errorMessage);
	        	}
	        	// A click is reported as a click only; no dismissal event follows for that close
	        	// reason.
	        	if (stringResult.equals(SPInterstitialAdCloseReason.ReasonUserClickedOnAd)) {
	        		NMALib.onAdClicked(m_sLastLaunchedPlacement, ManagerType.FYBER, ADType.INTERSTITIAL);
	        	}
	        	if (stringResult.equals(SPInterstitialAdCloseReason.ReasonUserClosedAd)) {
	        		NMALib.onAdDismiss(m_sLastLaunchedPlacement, ManagerType.FYBER, NMAStatus.NMA_DISMISS_STATUS_CLOSED, ADType.INTERSTITIAL);
	        	}
	        } else {
	        	// A missing AD_STATUS extra is treated as a normal close.
	        	NMALib.onAdDismiss(m_sLastLaunchedPlacement, ManagerType.FYBER, NMAStatus.NMA_DISMISS_STATUS_CLOSED, ADType.INTERSTITIAL);
	        }
        }
	}
}
