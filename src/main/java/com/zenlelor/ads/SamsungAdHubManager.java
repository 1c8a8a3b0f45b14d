/*
 * Drives the Samsung AdHub SDK for banner and interstitial ads and offers a more-games link,
 * through one shared instance from getInstance. init reads three settings and needs at least one
 * inventory ID. With a banner ID and a main activity it builds a banner view sized from the screen
 * in density-independent units, whose listener adds it to NMALib's ad layout when an ad arrives.
 * adsVisible, set by onBannerVisibilityChange, decides whether onPause, onResume and onDestroy
 * touch the banner. Interstitials are built on the UI thread with this manager as listener, and
 * its callbacks report events under the tag "samsung_ad". launchMoreGames opens a URI built from
 * the seller detail and falls back to an interstitial.
 */
package com.zenlelor.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenlelor.ads.NMALib.ADType;
import com.zenlelor.ads.NMALib.Log;
import com.sec.android.ad.AdHubView;
import com.sec.android.ad.AdNotificationListener;
import com.sec.android.ad.f;
import com.sec.android.ad.info.c_2;

/**
 * Implementing f is what lets launchInterstitial register this singleton to receive the
 * onAdInterstitial callbacks.
 */
public class SamsungAdHubManager extends ManagerBase implements f {
	private final static String DEBUG_TAG = "AdHubManager";

	/**
	 * All three settings are read in init. A null interstitial ID makes launchInterstitial return
	 * false, and a null banner ID skips banner creation.
	 */
	static String interstitialInventoryID = null;
	private static String bannersIntventoryID = null;
	private static String samsungSellerDetail = null;
	private static SamsungAdHubManager instance = null;
	/**
	 * Holds the last value passed to onBannerVisibilityChange; it starts false, so the lifecycle
	 * hooks leave the banner alone until it is shown.
	 */
	private static boolean adsVisible = false;
	
	/**
	 * Created only in init when a banner ID and a main activity exist; otherwise it stays null and
	 * the banner methods return early.
	 */
	AdHubView adhubBannerView = null;
	
	private SamsungAdHubManager() {
		super();

		// Only getInstance calls this private constructor, and only while instance is null.
		if (instance == null) {
			super.m_bInitialised = false;
			super.m_bCachingEnabled = false;
			instance = this;
		}
	}

	public static SamsungAdHubManager getInstance() {

		if (instance == null) {
			instance = new SamsungAdHubManager();
		}
		return instance;
	}

	@Override
	public void init() {
		// A failed init, with neither ID set, leaves the flag false so a later call tries again.
		if (super.m_bInitialised == true) {
			return;
		}
		Log.credentials(DEBUG_TAG,"Samsung AdHub version: 3.0.0");

		bannersIntventoryID = NMALib.getSetting("bannerInventoryID");
		interstitialInventoryID = NMALib.getSetting("interstitialInventoryID");
		samsungSellerDetail = NMALib.getSetting("sellerDetail");
		
		// Either ID is enough to go on; a missing seller detail only affects launchMoreGames.
		if (interstitialInventoryID == null && bannersIntventoryID == null) {
			Log.e(DEBUG_TAG, "No Credentials");
			return;
		}
		
		Log.credentials(DEBUG_TAG,"Banners' inventory ID :" + bannersIntventoryID); 
		Log.credentials(DEBUG_TAG,"Interstitial's inventory ID :" + interstitialInventoryID); 
		Log.credentials(DEBUG_TAG,"Seller detail:" + samsungSellerDetail); 

		ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lep = (RelativeLayout.LayoutParams) lp;

		if (bannersIntventoryID != null && NMALib.getMainActivity() != null) {
			DisplayMetrics metrics = new DisplayMetrics(); 
			NMALib.getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Both dimensions are divided by density before being compared with the dp-like
			// thresholds. For example, a 720x1280 screen at density 2.0 gives 360x640; the
			// smaller side is 360, which selects BANNER_320x50.
			float w = metrics.widthPixels;
			float height = metrics.heightPixels;
			float dens = metrics.density;
			float width = w/dens;
			height = height/dens;
			Log.d(DEBUG_TAG, "Width: "+width+" Height: "+height);
			
			// Later checks override earlier ones, so the highest threshold reached wins: a smaller
			// side under 320 keeps TABLET_300x250. For example, 1200x1920 at density 1.5 gives
			// 800x1280, and 800 reaches 728, which selects TABLET_728x90.
			float current = width<height ? width : height;
			c_2 adSize = c_2.TABLET_300x250;
			if (current >= 320.0F) {
				adSize = c_2.BANNER_320x50;
			}
			if (current >= 640.0F) {
				adSize = c_2.BANNER_640x100;
			}
			if (current >= 728.0F) {
				adSize = c_2.TABLET_728x90;
			}
			Log.d(DEBUG_TAG,"AdSize:"+adSize.toString());
			
			adhubBannerView = new AdHubView(NMALib.getMainActivity());
			adhubBannerView.setLayoutParams(lep);

			adhubBannerView.a(NMALib.getMainActivity(),bannersIntventoryID, adSize);
			
			adhubBannerView.e();
			
			adhubBannerView.setListener(new AdNotificationListener() {
				
				public void onAdReceived(AdHubView adhub) {
					// Each received ad adds the view to the ad layout again.
					adBannerViewToAdLayout();
				}
				public void onAdFailed(AdHubView adhub, Exception ex) {
					
					Log.w(DEBUG_TAG, "Banner Ad Failed");
					if (ex != null && ex.getMessage() != null) {
						Log.w(DEBUG_TAG, "Samsung (Banner) Ad failed."+"Exception : "+ ex.getMessage());
					}
					ex.printStackTrace();
				}
			});
		}
		// Set even when no banner was built, so an interstitial-only setup still counts as
		// initialised.
		super.m_bInitialised = true;
		Log.d(DEBUG_TAG, "AdHubManager initialised");
		
	}
	
	//Calling pause and resume methods when display Ads 		
	@Override
	public void onPause() {
		Log.d(DEBUG_TAG,"onPause - AdsVisible:"+adsVisible);
		// The one-second sleep blocks whichever thread calls onPause, and only when the banner is
		// visible.
		if (adsVisible && adhubBannerView != null) {
			adhubBannerView.e();
			
			//Short pause before requesting garbage collection
			try {
		        Thread.sleep(1000);
		    } catch(InterruptedException ex) {
		         ex.printStackTrace();
		    }
			
			System.gc();
		}
	}

	@Override
	public void onResume() {
		Log.d(DEBUG_TAG,"onResume - AdsVisible:"+adsVisible);
		if (adsVisible && adhubBannerView != null) {
			adhubBannerView.f();
		}	
	}

	@Override
	public void adBannerViewToAdLayout() {
		
		if (adhubBannerView != null && NMALib.getAdLayout() != null) {
			NMALib.getAdLayout().post(new Runnable() {
				public void run() {
					// An Android view can have just one parent, so the view is detached from its
					// old layout before it is added.
					if (adhubBannerView.getParent() != null) {
						((RelativeLayout) adhubBannerView.getParent()).removeView(adhubBannerView);
					}
					NMALib.getAdLayout().addView(adhubBannerView);
				}
			});
		}
	}

	@Override
	public boolean launchInterstitial(final Activity activity, String placementName) {
		
		// There is no init check, but this ID stays null until init reads it. True means only that
		// the work was queued on the UI thread; the outcome comes through the callbacks.
		if (interstitialInventoryID == null) {
			Log.w(DEBUG_TAG, "Interstitials : No inventory id was set up");
			return false;
		}
		
		activity.runOnUiThread(new Runnable() {
			
			public void run() {
				Log.d(DEBUG_TAG, "Launching AdHubManager Interstitial");
				com.sec.android.ad.c_2 adhub = new com.sec.android.ad.c_2(activity, interstitialInventoryID);
				adhub.a(SamsungAdHubManager.getInstance());
				adhub.a();
			}
		});
		
		return true;
	}

	@Override
	public void onBannerVisibilityChange(boolean visible) {
		// Without a banner, adsVisible is left unchanged.
		if (adhubBannerView == null) {
			Log.e(DEBUG_TAG,"adhubView was null");
			return;
		}
		Log.d(DEBUG_TAG,"onBannerVisibilityChange("+visible+")");
		if (visible) {
			adsVisible = true;
			adhubBannerView.f();
		} else {
			adsVisible = false;
			adhubBannerView.e();
		}
	}

	@Override
	public void onAdInterstitialClosed(com.sec.android.ad.c_2 interstitial) {
		// Reported under the fixed tag "samsung_ad", not the placement name given to
		// launchInterstitial.
		NMALib.onAdDismiss("samsung_ad",
				NMALib.ManagerType.SAMSUNG,
				NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED,
				ADType.INTERSTITIAL );
		Log.d(DEBUG_TAG, "Intersitial Closed");
		
	}

	@Override
	public void onAdInterstitialFailed(com.sec.android.ad.c_2 interstitial, final Exception ex) {
		Log.d(DEBUG_TAG,"Intersitial Failed.");
		NMALib.onAdFailure("samsung_ad", 
				NMALib.ManagerType.SAMSUNG, 
				NMALib.NMAStatus.NMA_FAILED_STATUS_UNKNOWN_ERROR, 
				ADType.INTERSTITIAL,
				ex.getMessage());
		if (ex != null && ex.getMessage() != null) {
			Log.d(DEBUG_TAG,ex.getMessage());
		}
	}

	@Override
	public void onAdInterstitialReceived(com.sec.android.ad.c_2 interstitial) {
		Log.d(DEBUG_TAG,"Intersitial Recieved");

		// Receipt of an interstitial is reported as its display.
		NMALib.onAdDisplay("samsung_ad", NMALib.ManagerType.SAMSUNG,ADType.INTERSTITIAL);		
		
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
		// As in onPause, the banner is touched only while it is visible.
		if (adsVisible && adhubBannerView != null) {
			adhubBannerView.e();
		}
	}

	@Override
	public void cacheInterstitial(String placementName) {
		// No preloading happens here; the call only logs.
		Log.e(DEBUG_TAG,"Caching not supported yet");
	}

	@Override
	public boolean launchOfferWall(Activity currActivity, String placementName, String facebookAppID, boolean autoClose) {
		return false;
	}

	@Override
	public boolean launchRewardedVideo(Activity currActivity, String placementName, String facebookAppID, boolean autoClose) {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void onBackPressed() {
		
	}

	@Override
	public void cacheMoreGames(String placementName) {
		Log.e(DEBUG_TAG,"Caching not supported yet");
	}

	@Override
	public boolean launchMoreGames(Activity activity, String placementName) {
		Log.d(DEBUG_TAG,"Trying to launch more games");
		if (samsungSellerDetail != null) {
			Log.d(DEBUG_TAG,"Trying to launch more games trough samsung apps");
			Activity currLocalActivity = activity != null ? activity : NMALib.getMainActivity();
			if (null != currLocalActivity) {
				String uri = "samsungapps://SellerDetail/"
						+ samsungSellerDetail;
				Intent intent = new Intent();
				intent.setData(Uri.parse(uri));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				try {
					currLocalActivity.startActivity(intent);
					NMALib.onAdDisplay(placementName, NMALib.ManagerType.SAMSUNG, ADType.MORE_GAMES);
					Log.d(DEBUG_TAG,"More games launched succesfully trough samsung apps");
					return true;
				} catch (ActivityNotFoundException e) {
					// ActivityNotFoundException means no installed app handles the URI, so control
					// falls through to the interstitial fallback.
					Log.d(DEBUG_TAG,"moreGamesIntent was null.SamsungApps is probably not installed");
					e.printStackTrace();
				}	
			}
		} else {
			Log.d(DEBUG_TAG,"No Seller Detail");
		}
		Log.d(DEBUG_TAG,"Launghing interstitial instead of more games");
		// Reached when the seller detail is missing, no activity was found or the link failed to
		// open. The fallback reports its events as an interstitial under "samsung_ad".
		return launchInterstitial(activity, placementName);
	}
}
