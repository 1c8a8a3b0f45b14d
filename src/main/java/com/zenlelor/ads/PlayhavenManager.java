/*
 * Connects the app's ad layer to the PlayHaven SDK for interstitial and more-games placements, as
 * one shared instance from getInstance. init reads the token and secret settings, configures the
 * SDK and sends the first session request, and onResume sends another each time the host resumes.
 * launchInterstitial remembers its Placement in m_LaunchedPlacement, preloads it and starts the
 * full-screen activity. The shared placementListener turns SDK callbacks into NMALib display,
 * failure, click, dismiss and reward events. onActivityResult routes the full-screen result into
 * the same dismiss handler, which then preloads the placement again.
 */
package com.zenlelor.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenlelor.ads.NMALib.ADType;
import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.PlayHavenView;

import java.util.ArrayList;

/**
 * The constructor is private, so getInstance is the only way to get an instance.
 */
public class PlayhavenManager extends ManagerBase {
	
    private static final String DEBUG_TAG = "PlayHavenManager";
    
    /* Singleton access */
    private static PlayhavenManager 	   instance   	   			    = null;
    
    /**
     * Passed to startActivityForResult in launchInterstitial; onActivityResult ignores results
     * that carry any other request code.
     */
    private static final int	   PH_REQUEST_CODE       = 101;
    
    /**
     * Both are read from settings in init, and if either is null init returns without marking the
     * manager initialised.
     */
    private String m_PHToken = null; 
    private String m_PHSecret = null;
    
    /* Placement handed to the full-screen activity by the last launchInterstitial call */
    private Placement m_LaunchedPlacement = null;
    
    /* Constructor */
    private PlayhavenManager() {
    	
        // Only getInstance calls this constructor, and only while instance is null, so each
        // construction starts with initialisation and caching off.
        if (instance == null)
        {
        	m_bInitialised = false;
        	m_bCachingEnabled = false;
        	instance = this;
        }
    }
    
    /* Send new session request */
    public void SendNewSessionRequest() 
    {
    	// Sanity check
    	if (!m_bInitialised)
    	{
    		// A session request needs PlayHaven.configure to have succeeded in init first.
    		NMALib.Log.w(DEBUG_TAG, "SendNewSessionRequest: playhaven's Init not called");
    		return;
    	}
    	
    	Activity currLocalActivity = NMALib.getMainActivity();
    	if ( null == currLocalActivity)
        {
        	NMALib.Log.e(DEBUG_TAG, "SendNewSessionRequest: failed to get main activity");
        	return;
        }

        // Sent once at the end of a successful init and again from each onResume.
        OpenRequest request = new OpenRequest();
        request.send(currLocalActivity);  
    }
    
    /* Returns an instance of this class */
    public static PlayhavenManager getInstance() {

        // Created on the first call; later calls return the same object.
        if (instance == null) {
            
        	instance = new PlayhavenManager();
        }
        return instance;
    }
    
    /* Init */
    @Override
    public void init()
    {
    	// A repeated call returns here, but a failed init leaves the flag false, so a later call
    	// tries again.
    	if (m_bInitialised == true)
    	{
    		return;
    	}
    	
    	m_PHToken = NMALib.getSetting("token");
        m_PHSecret = NMALib.getSetting("secret");
        if (m_PHToken == null || m_PHSecret == null)
    	{
    		NMALib.Log.e(DEBUG_TAG, "No Credentials");
    		return;
    	}
        
        NMALib.Log.credentials(DEBUG_TAG, "PHToken: " + m_PHToken);
        // The secret itself is never written to the log.
        NMALib.Log.credentials(DEBUG_TAG, "PHSecret: [hidden]");
        
    	Activity currLocalActivity = NMALib.getMainActivity();
    	if ( null == currLocalActivity)
        {
        	NMALib.Log.e(DEBUG_TAG, "playhaven init: failed to get main activity");
        	return;
        }

        //configure and set loglevel
        m_bInitialised = true;
        
        try
        {
        	PlayHaven.configure( currLocalActivity, m_PHToken, m_PHSecret);
        	PlayHaven.setLogLevel(0);
        }
        catch(PlayHavenException e)
        {
        	NMALib.Log.e(DEBUG_TAG, "playhaven init: PlayHaven.configure failed: " + e.toString());
        	m_bInitialised = false;
        }
        
        if (m_bInitialised)
        {
        	NMALib.Log.d(DEBUG_TAG, "Playhaven version: 3.1.3");
        	
        	// We will automatically call for first time
        	SendNewSessionRequest();
        }
    	
    }

    /* Launch interstitial */
    @Override
    public boolean launchInterstitial(Activity activity, String placementName) 
    {
    	// Stays false when the manager is not initialised or activity is null. True only means the
    	// full-screen activity was started; display is reported later by contentLoaded.
    	boolean isInterstitialBeingLaunched = false;
    	if (m_bInitialised == false)
    	{
    		NMALib.Log.d(DEBUG_TAG, "Not Launching Playhaven Interstitial." + 
					"Placement: " + placementName +
					".Not Initialised");
    		return isInterstitialBeingLaunched;
    	}
    	
    	// Real launch code
    	if (activity == null) 
    	{
    		NMALib.Log.e(DEBUG_TAG, "launchInterstitial: illegal null activity received as param.");
    		return isInterstitialBeingLaunched;
		}
    	
    	
    	NMALib.Log.d(DEBUG_TAG, "Launching Playhaven Interstitial." + 
    		 							"Placement: " + placementName);
        Placement placement = new Placement(placementName);
        placement.setListener( placementListener );
        // contentLoaded compares against this reference to tell the launched placement from ones
        // preloaded by cacheInterstitial; each launch replaces it.
        m_LaunchedPlacement = placement;
        
        placement.preload(activity.getApplicationContext());
        // The result comes back through onActivityResult with PH_REQUEST_CODE.
        activity.startActivityForResult(FullScreen.createIntent(activity,placement, 0), PH_REQUEST_CODE );
        
        isInterstitialBeingLaunched = true;
        return isInterstitialBeingLaunched;
    
    }

	@Override
	public void onStart() { 
	}

	@Override
	public void onResume() { 
		
		// Each resume of an initialised manager opens a new session, provided the main activity is
		// available.
		if (m_bInitialised == false)
    	{
    		NMALib.Log.d(DEBUG_TAG, "Init not called");
    		return;
    	}
		
		// Sanity check
		Activity currLocalActivity = NMALib.getMainActivity();
    	if ( null == currLocalActivity)
        {
        	NMALib.Log.e(DEBUG_TAG, "onResume: failed to get main activity");
        	return;
		}
		
		SendNewSessionRequest();
	}

	@Override
	public void onPause() {  }

	@Override
	public void onStop() {  }

	@Override
	public void onDestroy() {  }

	@Override
	public void onBannerVisibilityChange(boolean visible) {  }

	/* Placement listener */
	private PlacementListener placementListener = new PlacementListener()
	{
		// The check compares references, so only the object stored by launchInterstitial matches;
		// clearing it stops a second load of that object from being reported again. A tag of
		// "more_games" is reported as MORE_GAMES, any other tag as INTERSTITIAL.
		public void contentLoaded(Placement placement)
		{
			NMALib.Log.d(DEBUG_TAG, "contentLoaded");
			// Only a placement that is being launched counts as displayed; cached ones are just loaded.
			if (placement != m_LaunchedPlacement)
			{
				return;
			}
			m_LaunchedPlacement = null;
        	NMALib.onAdDisplay(placement.getPlacementTag(), 
        						NMALib.ManagerType.PLAYHAVEN, 
        						placement.getPlacementTag().equals("more_games") ? ADType.MORE_GAMES : ADType.INTERSTITIAL);
		}

		// Failures are reported for launched and cached placements alike, with the unknown-error
		// status and the exception message.
		public void contentFailed(Placement placement, PlayHavenException exception)
		{
			NMALib.Log.d(DEBUG_TAG, "contentFailed");
        	NMALib.onAdFailure(placement.getPlacementTag(), 
        						NMALib.ManagerType.PLAYHAVEN, 
        						NMALib.NMAStatus.NMA_FAILED_STATUS_UNKNOWN_ERROR, 
        						placement.getPlacementTag().equals("more_games") ? ADType.MORE_GAMES : ADType.INTERSTITIAL,
        						exception.getMessage());
		}

		// SelfClose is reported as a dismiss with the closed-with-error status, always typed
		// INTERSTITIAL. Launch or Purchase counts as a click. Any other type with a bundle holding
		// a "data.reward" list reports a reward, and every remaining case is a plain closed
		// dismiss.
		public void contentDismissed(Placement placement, PlayHavenView.DismissType dismissType, Bundle bundle) {
			NMALib.Log.d(DEBUG_TAG, "didDismissContent");
			if (dismissType == PlayHavenView.DismissType.SelfClose) {
				NMALib.onAdDismiss(placement.getPlacementTag(),
						NMALib.ManagerType.PLAYHAVEN, 
						NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED_WITH_ERROR,
						ADType.INTERSTITIAL );
			}else if (dismissType == PlayHavenView.DismissType.Launch || dismissType == PlayHavenView.DismissType.Purchase) {
				NMALib.onAdClicked(placement.getPlacementTag(),NMALib.ManagerType.PLAYHAVEN, placement.getPlacementTag().equals("more_games") ? ADType.MORE_GAMES : ADType.INTERSTITIAL);
			}else if (bundle != null) {
				ArrayList rewards = bundle.getParcelableArrayList("data.reward");
				if (rewards != null) {
					NMALib.onAdDismissedWithReward(placement.getPlacementTag(), rewards); 
				} else {
					NMALib.onAdDismiss(placement.getPlacementTag(),
							NMALib.ManagerType.PLAYHAVEN, 
							NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED,
							placement.getPlacementTag().equals("more_games") ? ADType.MORE_GAMES : ADType.INTERSTITIAL );
				}
			} else {
				NMALib.onAdDismiss(placement.getPlacementTag(),
						NMALib.ManagerType.PLAYHAVEN, 
						NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED,
						placement.getPlacementTag().equals("more_games") ? ADType.MORE_GAMES : ADType.INTERSTITIAL );
			}
			// Every branch ends here, so the same tag is preloaded again when caching is on.
			cacheInterstitial(placement.getPlacementTag());
			
		}

		
	};

	@Override
	public void adBannerViewToAdLayout() {}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Result of the PlayHaven full-screen activity
	    if (data != null && requestCode == PH_REQUEST_CODE) {
			// The Placement built from the tag is a new object, not m_LaunchedPlacement;
			// contentDismissed uses only its tag.
			String placementTag = data.getStringExtra("placementTag");
			PlayHavenView.DismissType dismissType = (PlayHavenView.DismissType) data.getSerializableExtra("dismissType");
			Bundle bundle = data.getBundleExtra("data");
			Placement placement = new Placement(placementTag);
			placementListener.contentDismissed(placement, dismissType, bundle);
		 }
	}

	@Override
	public void cacheInterstitial(String placementName) {
		// Caching must be switched on, because the constructor starts it off. The main activity is
		// checked before the init flag. Preloads get the shared listener, and contentLoaded
		// ignores them because they are not m_LaunchedPlacement.
		if (isCachingEnabled()) {
			Activity currLocalActivity = NMALib.getMainActivity();
			if ( null == currLocalActivity)
			{
				NMALib.Log.e(DEBUG_TAG, "playhaven cacheInterstitial: failed to get main activity");
				return;
			}
			if (m_bInitialised == true) {
				NMALib.Log.d(DEBUG_TAG, "Caching Playhaven Interstitial." + 
						"Placement: " + placementName);
				Placement placement = new Placement(placementName);
				placement.setListener( placementListener );
				placement.preload(currLocalActivity);
			} 
			else 
			{
				NMALib.Log.w(DEBUG_TAG, "PlayHaven cacheInterstitial failed for placement: "+placementName+". Reason: AdManagerLib Main activity was not set up");
			}
		}
	}

	@Override
	public boolean launchOfferWall(Activity currActivity, String placementName, String facebookAppID, boolean autoClose) {
		// Offer walls are not supported here, so the call always reports failure.
		return false;
	}

	@Override
	public boolean launchRewardedVideo(Activity currActivity, String placementName, String facebookAppID, boolean autoClose) {
		// Rewarded video is not supported here either and always returns false.
		return false;
	}

	@Override
	public void onBackPressed() {
		
	}

	@Override
	public void cacheMoreGames(String placementName) {
		// More games share the interstitial path, and the tag "more_games" decides which ad type
		// is reported.
		cacheInterstitial(placementName);
	}

	@Override
	public boolean launchMoreGames(Activity currActivity, String placementName) {
		return launchInterstitial(currActivity, placementName);
	}
}
