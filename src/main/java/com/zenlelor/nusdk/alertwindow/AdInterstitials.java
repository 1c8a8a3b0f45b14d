/*
 * Fetches per-entry-point ad settings from a server and keeps them in two static maps, one of
 * AdMob unit ids and one of featured-app flags, caching the raw JSON in private files. It then
 * loads and shows one interstitial at a time from either AdMob or Tapjoy. init must run first;
 * after that, updateAds refreshes the maps on a single background thread, or loadAds restores them
 * from disk. getAd picks the first source from the entry point's priority and falls through to the
 * other source when the first has nothing or fails to load. All state is static, and m_Current and
 * m_bShowing track which source has an ad ready or on screen.
 */
package com.zenlelor.nusdk.alertwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.zenlelor.nusdk.core.Config;
import com.zenlelor.nusdk.core.NuCore;
import com.zenlelor.nusdk.tapjoy.NuTapjoy;
import com.zenlelor.util.net.WebConnection;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdInterstitials
{
	public enum AdPriority
	{
		TJ_First,
		AdMob_First
	}
	
	public static interface InterstitialCallBack
	{
		public void onAdDownload(boolean Available);
		
		public void onAdListPopulated(boolean Success);
	}
	
	private static WebConnection m_ResponseConn = null;
	/**
	 * Bound to the activity's main looper in init, so onAdListPopulated is delivered on the UI
	 * thread.
	 */
	private static Handler m_mainHand = null;
	private static final ExecutorService m_netExec = Executors.newSingleThreadExecutor();
	private static Activity m_mainAct = null;
	static InterstitialCallBack m_cb = null;
	
	/**
	 * Holds the most recent AdMob request; listener callbacks from any older instance are ignored
	 * by comparing against this field.
	 */
	static NuInterstitialAd m_inter = null;
	
	/**
	 * Set by showAd; while it is true, getAd requests nothing. It is cleared by onDismissScreen
	 * for AdMob and by onResume for a featured app.
	 */
	static boolean m_bShowing = false;
	
	static boolean m_bAutoShow = false;
	/**
	 * Maps an entry-point id to an AdMob unit id; an empty string marks an entry the server listed
	 * as inactive.
	 */
	static HashMap<Integer,String> m_ads = new HashMap<Integer, String>();
	/**
	 * Holds a fixed marker string only for active featured-app entries; callers check only whether
	 * a value is present.
	 */
	static HashMap<Integer,String> m_featApp = new HashMap<Integer, String>();
	private static HashMap<Integer,AdPriority> m_adPrior = new HashMap<Integer,AdPriority>();
	/**
	 * 0 means nothing is ready; otherwise it holds the alert type whose ad finished loading last,
	 * which decides what showAd presents.
	 */
	static int m_Current = 0;
	private static final int ALERT_TYPE_INTERSTITIAL = 4;
	private static final int ALERT_TYPE_FEATURED_APP = 5;
	
	/**
	 * saveAds writes these files and loadAd reads them; each holds the last successfully parsed
	 * JSON array text for its type.
	 */
	private static String INTERSTITIAL_FILE = "InterstitialSave.dat";
	private static String FEATURED_APP_FILE = "FeaturedAppSave.dat";
	
	static String INTERSTITIAL_FAILED = "INTERSTITIAL.FAILED";
	static String INTERSTITIAL_LOADED = "INTERSTITIAL.LOADED";
	private static String INTERSTITIAL_SHOWN = "INTERSTITIAL.SHOWN";
		
	private static boolean m_bTest = false;
	
	static class NuTapjoyFeaturedAppNotifier implements TapjoyFeaturedAppNotifier
	{
		int adID = 0;
		AdPriority priority = AdPriority.AdMob_First;
		public void getFeaturedAppResponse(TapjoyFeaturedAppObject arg0) 
		{
		}

		public void getFeaturedAppResponseFailed(String arg0) 
		{
		}
	}
	
	static class NuInterstitialAd extends InterstitialAd
	{
		int adID = 0;
		AdPriority priority = AdPriority.AdMob_First;
		public NuInterstitialAd(Activity p_context, String adUnitId)
		{
			super(p_context, adUnitId);
		}
	}
	
	/**
	 * Must be called before updateAds or getAd: without it, getAd silently returns and updateAds
	 * only reports an Initialize error.
	 */
	public static void init(Activity p_act, InterstitialCallBack cb, boolean Test)
	{
		m_mainAct = p_act;
		m_mainHand = new Handler(p_act.getMainLooper());
		m_ResponseConn = new WebConnection();		
		m_cb = cb;
		m_bTest = Test;
	}
	
	/**
	 * getAd treats an entry point with no priority set as AdMob_First.
	 */
	public static void setPriority(int adId, AdPriority p)
	{
		m_adPrior.put(adId, p);
	}
	
	public static AdPriority getPriority(int adId)
	{
		return m_adPrior.get(adId);
	}
	
	/**
	 * Runs a blocking request; called only from the task queued in updateAds, so it blocks the
	 * single network worker thread while waiting.
	 */
	static boolean getInterAds(int type)
	{
		boolean bRet = false;
		
		// The alert type is sent as the query, e.g. "?type=5" for featured apps.
		String url = NuCore.Servers.getServerUrl(NuCore.getSdrKeyForModuleId(Config.eNuModule.AlertWindow));
		
		url += "?type=" + type;
		
		m_ResponseConn.addUniteInitHeader();
		m_ResponseConn.enableEncryption(true);
		m_ResponseConn.setEncryptionKey(NuCore.getGameKey());
		
		m_ResponseConn.sendRequest(url);
		
		m_ResponseConn.waitForServerResponse();
		
		// Only a getError value of -1 leads to parsing; any other value goes to the error listener
		// and the result is false. An empty body also gives false but leaves the existing map as
		// it was.
		if (m_ResponseConn.getError() == -1)
		{
			String Response = m_ResponseConn.getResponseBody();
			if (!Response.equalsIgnoreCase(""))
			{
				// Clearing first drops entries the server no longer lists. After a parse error the
				// map is cleared again, so no partial list is kept and nothing is written to disk.
				clearAds(type);
				JSONArray array = null;
				boolean bFailed = false;
				try
				{
					array = new JSONArray(Response);
					
					for(int x = 0; x < array.length(); x++)
					{
						parseJSON(type, array.getJSONObject(x));
					}
				}
				catch(JSONException e)
				{
					bFailed = true;
					e.printStackTrace();
				}
				
				if (!bFailed)
				{
					saveAds(type, array);
				}
				else
				{
					clearAds(type);
				}
				
				// True only when the body parsed as a JSON array of objects.
				bRet = !bFailed;
			}
		}
		else
		{
			NuCore.notifyErrorListener(new AdInterstitialsErrors.NetworkConnection("Connection Error: "+ m_ResponseConn.getError()));
		}
		
		return bRet;
	}
	
	public static void updateAds()
	{
		// init is the only place that sets all three, so this check rejects any call made before
		// init.
		if (m_ResponseConn != null && m_mainHand != null && m_cb != null)
		{
			m_netExec.execute(new Runnable()
			{
				public void run() 
				{
					boolean bSuccess = false;
					
					
					// A failed core init is reported, but both requests still run.
					if(!NuCore.isInitSuccessfull())
					{
						NuCore.notifyErrorListener(new AdInterstitialsErrors.CoreNotInitialized("Core Not Ready, Before Use"));
					}
					
					// Featured apps are fetched before interstitials, and the callback gets true
					// if either fetch succeeds; for example, a failed featured-app request
					// followed by a good interstitial request still reports true.
					bSuccess |= getInterAds(ALERT_TYPE_FEATURED_APP);
					bSuccess |= getInterAds(ALERT_TYPE_INTERSTITIAL);
					
					final boolean bResult = bSuccess;
					m_mainHand.post(new Runnable()
					{
						public void run()
						{
							m_cb.onAdListPopulated(bResult);
						}
					});
				}
			});
		}
		else
		{
			NuCore.notifyErrorListener(new AdInterstitialsErrors.Initialize("Module was not initialized successfully before update call"));
		}
	}
	
	/**
	 * Counts a private file's bytes by reading it in 4-byte chunks until end of stream; a missing
	 * or unreadable file counts as 0.
	 */
	private static int getFileLen(String name)
	{
		int rett = 0;
		try 
		{
			FileInputStream fis = m_mainAct.openFileInput(name);
			byte [] buf = new byte[4];
			int bytes = 0;
			while(bytes >= 0)
			{
				bytes = fis.read(buf, 0, 4);
				if (bytes < 0)
				{
					break;
				}
				rett += bytes;
			}
			fis.close();
		}
		catch (FileNotFoundException e) 
		{
			rett = 0;
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			rett = 0;
			e.printStackTrace();
		}
		
		return rett;
	}
	
	/**
	 * With no saved file, data stays empty, the JSONArray constructor rejects it, and this type's
	 * map ends up cleared.
	 */
	private static void loadAd(int adType)
	{
		String data = "";
		if (m_mainAct != null)
		{
			String file = INTERSTITIAL_FILE;
			
			if (adType == ALERT_TYPE_FEATURED_APP)
			{
				file = FEATURED_APP_FILE;
			}
			
			try
			{
				int len = getFileLen(file);
				if (len > 0)
				{
					byte[] bytes = new byte[len];
					FileInputStream fos = m_mainAct.openFileInput(file);
					fos.read(bytes, 0, len);
					data = new String(bytes);
					fos.close();
				}
			}
			catch (FileNotFoundException e)
			{
				data = "";
				e.printStackTrace();
			}
			catch (IOException e)
			{
				data = "";
				e.printStackTrace();
			}
			
			// The map is cleared before parsing, so a bad file leaves it empty rather than
			// unchanged.
			clearAds(adType);
			boolean bFailed = false;
			
			try
			{
				JSONArray array = new JSONArray(data);
				
				for(int x = 0; x < array.length(); x++)
				{
					parseJSON(adType, array.getJSONObject(x));
				}
			}
			catch(JSONException e)
			{
				bFailed = true;
				e.printStackTrace();
			}
			
			if (bFailed)
			{
				clearAds(adType);
			}
		}
	}
	
	public static void loadAds()
	{
		loadAd(ALERT_TYPE_INTERSTITIAL);
		loadAd(ALERT_TYPE_FEATURED_APP);
	}
	
	public static void setAutoShow(boolean p_sw)
	{
		m_bAutoShow = p_sw;
	}
	
	public static boolean getAutoShow()
	{
		return m_bAutoShow;
	}	
	
	/**
	 * Depends on a receive callback having set m_Current; when m_Current is 0 this does nothing.
	 */
	public static void showAd()
	{
		if (m_Current == ALERT_TYPE_INTERSTITIAL)
		{
			if (m_inter != null)
			{
				if (m_inter.isReady())
				{
					m_bShowing = true;
					reportEvent(INTERSTITIAL_SHOWN, 1);
					m_inter.show();
				}
				else
				{
					NuCore.notifyErrorListener(new AdInterstitialsErrors.AdInterstitialNotReadyToShow("Ad Not Ready Yet"));
				}
			}
		}
		else if (m_Current == ALERT_TYPE_FEATURED_APP)
		{
			if (!NuTapjoy.isTapjoyEnabled())
			{
				NuTapjoy.initTapjoy(m_mainAct);
			}
			
			m_bShowing = true;
			reportEvent(INTERSTITIAL_SHOWN, 1);
			NuTapjoy.getTapjoy().c();
		}
	}
	
	/**
	 * For a featured app, the showing state is reset when the activity resumes; AdMob ads are
	 * reset in onDismissScreen instead.
	 */
	public static void onResume()
	{
		if (m_bShowing)
		{
			if (m_Current == ALERT_TYPE_FEATURED_APP)
			{
				m_bShowing = false;
				m_Current = 0;
			}
		}
	}
	
	/**
	 * Camp is only checked for null. This method falls back to AdMob only for TJ_First, and
	 * getAdMob falls back here only for AdMob_First, so each request tries each source at most
	 * once and the two methods cannot call each other in a loop.
	 */
	static void getFeaturedApp(String Camp, final int adID, final AdPriority priority)
	{
		if (!m_bShowing && Camp != null && m_mainAct != null)
		{
			if (!NuTapjoy.isTapjoyEnabled())
			{
				NuTapjoy.initTapjoy(m_mainAct);
			}
			
			NuTapjoyFeaturedAppNotifier notify = new NuTapjoyFeaturedAppNotifier()
			{
				public void getFeaturedAppResponse(TapjoyFeaturedAppObject arg0) 
				{
					m_Current = ALERT_TYPE_FEATURED_APP;
					
					if (m_bAutoShow)
					{
						showAd();
					}
					else
					{
						m_cb.onAdDownload(true);
					}
				}

				public void getFeaturedAppResponseFailed(String arg0) 
				{
					if (priority == AdPriority.TJ_First)
					{
						getAdMob(m_ads.get(adID), adID, priority);
					}
					else
					{
						m_cb.onAdDownload(false);
						reportEvent(INTERSTITIAL_FAILED, 1);
					}
				}
				
			};
			notify.adID = adID;
			notify.priority = priority;
			NuTapjoy.getTapjoy().a(notify);
		}
		else
		{
			// While an ad is showing, or when no featured app is configured, TJ_First goes
			// straight to AdMob; for AdMob_First this ends the chain with no callback.
			if (priority == AdPriority.TJ_First)
			{
				getAdMob(m_ads.get(adID), adID, priority);
			}
		}
	}
	
	/**
	 * A null or empty unit id skips AdMob; only AdMob_First then moves on to the featured app.
	 */
	static void getAdMob(String id, final int adID, final AdPriority priority)
	{	
		if (id != null && id.length() > 0)
		{
			// Replacing m_inter makes callbacks from any older request fail the identity checks
			// below.
			m_inter = new NuInterstitialAd(m_mainAct, id);
			m_inter.adID = adID;
			m_inter.priority = priority;
			m_inter.setAdListener(new AdListener()
			{
				public void onDismissScreen(Ad inter)
				{
					if (m_inter == inter)
					{
						m_Current = 0;
						m_bShowing = false;
					}
				}
				
				public void onFailedToReceiveAd(Ad inter, AdRequest.ErrorCode err)
				{
					if (m_inter == inter)
					{
						// AdMob_First means Tapjoy has not been tried yet, so it is tried next;
						// otherwise both sources have failed.
						if (m_inter.priority == AdPriority.AdMob_First)
						{
							getFeaturedApp(m_featApp.get(m_inter.adID), m_inter.adID, m_inter.priority);
						}
						else
						{
							m_cb.onAdDownload(false);
							reportEvent(INTERSTITIAL_FAILED, 1);
						}
					}
				}
				
				public void onLeaveApplication(Ad inter)
				{
				}
				
				public void onPresentScreen(Ad inter)
				{
				}
				
				public void onReceiveAd(Ad inter)
				{
					if (m_inter == inter)
					{
						// Marks AdMob as the ready source before auto-show, so showAd finds it.
						m_Current = ALERT_TYPE_INTERSTITIAL;
						reportEvent(INTERSTITIAL_LOADED, 1);
						if (m_bAutoShow)
						{
							showAd();
						}
						else
						{
							m_cb.onAdDownload(true);
						}
					}
				}
			});
			AdRequest req = new AdRequest();
			req.setTesting(m_bTest);
			m_inter.loadAd(req);
		}
		else
		{
			if (priority == AdPriority.AdMob_First)
			{
				getFeaturedApp(m_featApp.get(adID), adID, priority);
			}
		}
	}
	
	/**
	 * Example: with no priority set, an empty string in m_ads and an entry in m_featApp, getAdMob
	 * skips straight to getFeaturedApp. If neither map holds a non-empty value, the error listener
	 * is told and nothing loads.
	 */
	public static void getAd(int adID)
	{
		if (m_mainAct != null && m_cb != null)
		{
			AdPriority priority = getPriority(adID);
			
			if (priority == null)
			{
				priority = AdPriority.AdMob_First;
			}
			
			String ad = m_ads.get(adID);
			String feat = m_featApp.get(adID);
			
			if ((ad != null && ad.length() > 0) || (feat != null && feat.length() > 0))
			{
				if (!m_bShowing && m_mainAct != null)
				{
					if (priority == AdPriority.AdMob_First)
					{
						getAdMob(ad, adID, priority);
					}
					else
					{
						getFeaturedApp(feat, adID, priority);
					}
				}
			}
			else
			{
				NuCore.notifyErrorListener(new AdInterstitialsErrors.NoAdSourceProvided("No Ad For: " + adID));
			}
		}
	}
	
	/**
	 * A missing or non-integer field causes only this entry to be skipped, not the whole array;
	 * admobid is read only for the interstitial type.
	 */
	private static void parseJSON(int type, JSONObject obj)
	{ 
		boolean bFail = false;
		String key = "";
		int entryId = -1;
		int status = 0;
		
		try
		{
			entryId = obj.getInt("entryPointId");
			status = obj.getInt("active");
			
			if (type == ALERT_TYPE_INTERSTITIAL)
			{
				key = obj.getString("admobid");
			}
		}
		catch (JSONException e)
		{
			bFail = true;
			e.printStackTrace();
		}
		
		if (!bFail)
		{
			if (type == ALERT_TYPE_INTERSTITIAL)
			{
				// Inactive entries keep their entry point but get an empty id, which getAd and
				// getAdMob treat as having no AdMob source; negative ids are dropped.
				if (status != 1)
				{
					key = "";
				}
				
				if (entryId >= 0)
				{
					m_ads.put(entryId, key);
				}
			}
			else if (type == ALERT_TYPE_FEATURED_APP)
			{
				if (status == 1)
				{
					m_featApp.put(entryId, "FeaturedApp");
				}
			}
		}
	}
	
	/**
	 * Writes the array text to this type's file in private mode; write errors are only logged.
	 */
	private static void saveAds(int type, JSONArray obj)
	{
		if (obj != null && m_mainAct != null)
		{
			try
			{
				String file = INTERSTITIAL_FILE;
				
				if (type == ALERT_TYPE_FEATURED_APP)
				{
					file = FEATURED_APP_FILE;
				}

				FileOutputStream fos = m_mainAct.openFileOutput(file, Context.MODE_PRIVATE);
				byte[] bytes = obj.toString().getBytes();
				fos.write(bytes,0,bytes.length);
				fos.close();;
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Queued on the same worker as the list fetch, with a set m_mainHand taken to mean init has
	 * run. Every call in this code passes 1 as the source.
	 */
	static void reportEvent(String type, int adSource)
	{
		if (m_mainHand != null)
		{
			ReportRunnable run = new ReportRunnable();
			run.m_type = type;
			run.m_adSource = adSource;
			m_netExec.execute(run);
		}
	}
	
	/**
	 * Shares m_ResponseConn with getInterAds; both run on the single network worker thread, so
	 * requests do not overlap.
	 */
	private static class ReportRunnable implements Runnable
	{
		String m_type = "";
		int m_adSource = 0;
		public void run()
		{
			String pullUrl = NuCore.Servers.getServerUrl(NuCore.getSdrKeyForModuleId(Config.eNuModule.ServerEvents));
			if (m_ResponseConn != null)
			{
				pullUrl += "?type=" + m_type;
				m_ResponseConn.addUniteInitHeader();
				m_ResponseConn.enableEncryption(true);
				m_ResponseConn.setEncryptionKey(NuCore.getGameKey());
				
				// Adds the ad source as an extra query value, e.g.
				// "?type=INTERSTITIAL.SHOWN&values[interstitialSource]=1".
				pullUrl += String.format("&values[interstitialSource]=%d", m_adSource);
				
				m_ResponseConn.sendRequest(pullUrl);
				m_ResponseConn.waitForServerResponse();
			}
		}
	}
	
	/**
	 * Any other type value leaves both maps untouched.
	 */
	private static void clearAds(int type)
	{
		if (type == ALERT_TYPE_INTERSTITIAL)
		{
			m_ads.clear();
		}
		else if (type == ALERT_TYPE_FEATURED_APP)
		{
			m_featApp.clear();
		}
	}
}
