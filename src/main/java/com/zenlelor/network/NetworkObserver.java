/*
 * Tracks network connectivity for the main activity. onResume creates a
 * NetworkConnectivityListener and a Handler; on each message from the listener, the handler checks
 * whether the state is CONNECTED and passes that result to native code and to
 * AdManagerBridge.bIsNetworkAvailable. onPause and onDestroy undo that registration under the same
 * class lock. getNetworkCurrentStatus instead asks ConnectivityManager directly.
 */
package com.zenlelor.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenlelor.namcoworks.AdManagerBridge;
import com.zenlelor.namcoworks.main;

public class NetworkObserver
{
	public static void onResume(main pMainObject)
	{
		synchronized(NetworkObserver.class)
		{
			// A non-null m_pMainObject marks an active registration, so repeated onResume calls
			// without an onPause in between do not create a second listener.
			if(m_pMainObject == null)
			{
				m_pMainObject = pMainObject;
				m_pListener = new NetworkConnectivityListener();
		
				m_pObserverHandler = new Handler(){
					@Override
					public void handleMessage(Message msg)
					{
						try
						{
							// main.m_bTrackNetworkChange is only ever set to true here; a later
							// disconnect leaves it unchanged.
							if(m_pListener.getState() == NetworkConnectivityListener.State.CONNECTED)
							{
								main.m_bTrackNetworkChange = true;
							}
							
							Log.d("PacmanTE Interrupt: ", "nativeNetworkStatusChanged -> " + (m_pListener.getState() == NetworkConnectivityListener.State.CONNECTED));
							
							nativeNetworkStatusChanged(m_pListener.getState() == NetworkConnectivityListener.State.CONNECTED);				
							AdManagerBridge.bIsNetworkAvailable = m_pListener.getState() == NetworkConnectivityListener.State.CONNECTED;
						}
						catch(Exception ex)
						{}
					}
				};
				
				m_pListener.registerHandler(m_pObserverHandler, 0);
				m_pListener.startListening(m_pMainObject);
			}	
		}
	}
	
	public static void onPause()
	{
		synchronized(NetworkObserver.class)
		{
			// Clearing m_pMainObject also makes getNetworkCurrentStatus return false until the
			// next onResume.
			if(m_pMainObject != null)
			{
				m_pMainObject = null;
				m_pListener.unregisterHandler(m_pObserverHandler);
				m_pObserverHandler = null;
				m_pListener.stopListening();
				m_pListener = null;
			}	
		}
	}
	
	/**
	 * This does the same teardown as onPause, so it does nothing if onPause already ran.
	 */
	public static void onDestroy()
	{
		synchronized(NetworkObserver.class)
		{
			if(m_pMainObject != null)
			{
				m_pMainObject = null;
				m_pListener.unregisterHandler(m_pObserverHandler);
				m_pObserverHandler = null;
				m_pListener.stopListening();
				m_pListener = null;
			}
		}
	}
	
	/**
	 * Checks WiFi, then mobile, then Ethernet, and returns true on the first that is connected or
	 * connecting. Each check has its own catch, so an exception on one type moves on to the next.
	 * Returns false when no main object is registered.
	 */
	public static boolean getNetworkCurrentStatus()
	{		
		if(m_pMainObject != null)
		{
			ConnectivityManager connectivityManager = (ConnectivityManager)m_pMainObject.getSystemService(Context.CONNECTIVITY_SERVICE);		
			
			try
			{
				if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) 
				{
					return true;
				}
			}
			catch(Exception ex)
			{}
			
			try
			{
				if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) 
				{
					return true;
				}
			}
			catch(Exception ex)
			{}
			
			try
			{
				if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET).isConnectedOrConnecting()) 
				{
					return true;
				}
			}
			catch(Exception ex)
			{}
		}
		
		return false;
	}
	
	static NetworkConnectivityListener m_pListener;
	private static main m_pMainObject = null;
	private static Handler m_pObserverHandler;
	
	
	/**
	 * Receives true only when the listener's state is CONNECTED.
	 */
	public static native void nativeNetworkStatusChanged(boolean inNetworkAvailable);
}
