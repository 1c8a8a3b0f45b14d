/*
 * Keeps the Tapjoy connection state in static fields and exposes Tapjoy only after initTapjoy has
 * succeeded. initTapjoy needs a successful NuCore init; it reads the Tapjoy key and ID from the
 * server-config entries "TapJoyKey" and "TapJoyID", connects and sets m_bTJEnabled. Every other
 * call checks that flag, so before initTapjoy they do nothing or return null.
 */
package com.zenlelor.nusdk.tapjoy;

import android.app.Activity;

import com.zenlelor.nusdk.core.NuCore;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyVideoNotifier;

public class NuTapjoy 
{
	private static String m_tjKey = "";
	private static String m_tjID = "";
	
	private static boolean m_bTJEnabled = false;
	
	private static String getTapJoyInfo( String strKey )
	{
		String strReturn = "";
		
		String strURL = NuCore.Servers.getServerUrl( strKey );
		if ( strURL != null )
		{
			strURL = strURL.replace( "http://", "" );
			strURL = strURL.replace( "https://", "" );
			strReturn = new String( strURL );
		}

		return strReturn;		
	}
	
	public static void initTapjoy( Activity activity )
	{	
		// Cleared first, so a re-init that does not complete leaves Tapjoy disabled.
		m_bTJEnabled = false;
		
		if ( NuCore.isInitSuccessfull() )
		{
			m_tjKey = NuTapjoy.getTapJoyInfo( "TapJoyKey" );
			m_tjID = NuTapjoy.getTapJoyInfo( "TapJoyID" );
			
			if ( (m_tjKey != null) && (m_tjID != null) )
			{
				TapjoyConnect.requestTapjoyConnect( activity, m_tjID, m_tjKey );				
				m_bTJEnabled = true;
			}
			
		}
	}
	
	
	public static TapjoyConnect getTapjoy()
	{
		// Returns null while disabled, so callers must check isTapjoyEnabled or the result.
		return (m_bTJEnabled ? TapjoyConnect.a() : null);
	}
	
	public static void enableOfferVideos( int nUserId, TapjoyVideoNotifier onOfferVideoListener )
	{
		if ( NuTapjoy.isTapjoyEnabled() )
		{
			TapjoyVideoNotifier offerListener = onOfferVideoListener;
				
			// A null listener is replaced by one whose callbacks do nothing.
			if ( offerListener == null )
			{
				offerListener = new TapjoyVideoNotifier()
				{
					@Override
					public void videoComplete()
					{ 
					}					
					
					@Override
					public void videoError(int arg0)
					{
					}
					
					@Override
					public void videoReady()
					{
					}				
				};
			}
			
		    // Both calls go through getTapjoy, which is non-null here because the enabled check
		    // passed.
		    NuTapjoy.getTapjoy().a( nUserId );
		    NuTapjoy.getTapjoy().initVideoAd( offerListener );			
		}
	}
	
	
	public static void showOfferWall()
	{
		if ( NuTapjoy.isTapjoyEnabled() )
		{
			NuTapjoy.getTapjoy().b();
		}
	}
	
	
	public static boolean isTapjoyEnabled()
	{
		return m_bTJEnabled;
	}
}
