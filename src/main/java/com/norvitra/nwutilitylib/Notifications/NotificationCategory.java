/*
 * Holds one category's list of pending notifications, each tagged with the category's id and type,
 * and turns them into JSON strings. AddNotification replaces any entry that has the same id in
 * place and appends otherwise, so list order follows first insertion. printNotificationsArray then
 * serializes each entry together with the category id and type, under the keys categ, type, id,
 * seconds, title, body, user_data, song, icon and small_icon.
 */
package com.norvitra.nwutilitylib.Notifications;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCategory
{
	public enum NotificationType 
	{
		FIXED_TIME_NOTIFICATION,
		PAUSE_DEPENDENT_NOTIFICATION,
	}	
	protected long m_ID;
	protected NotificationType m_Type;
	
	/**
	 * Created in the constructor and afterwards only cleared, never replaced, so it stays non-null
	 * for the object's life.
	 */
	protected ArrayList<Notification> m_aNotifications;
	
	public NotificationCategory( long nID, NotificationType eType ) 
	{
		m_Type = eType;
		m_ID = nID;
		m_aNotifications = new ArrayList<Notification>();
	}

	long getId() 
	{ 
		return m_ID; 
	}
	
	/**
	 * The loop does not stop at the first match, so every entry with nID is replaced and nFound
	 * ends as the last matching index. Example: with ids [5, 7], adding 7 replaces index 1 and
	 * returns it, while adding 9 appends at index 2 and returns that.
	 */
	public Notification AddNotification( long nID, String sTitle, String sTicker, long nTimeToNotification, String sUserData, String sSongFileName, String sIconFileName, String sSmallIconFileName )
	{
		Notification notificationObject = new Notification( nID, m_Type );
		notificationObject.m_sTitle = sTitle;
		notificationObject.m_nSeconds = nTimeToNotification;
		notificationObject.m_sUserData = sUserData;
		notificationObject.m_sSongFileName = sSongFileName;
		notificationObject.m_sIconFileName = sIconFileName;
		notificationObject.m_sSmallIconFileName = sSmallIconFileName;
		
		int nFound = -1;
		if ( m_aNotifications != null )
		{
			for ( int i = 0; i < m_aNotifications.size(); i++ )
			{
				if ( m_aNotifications.get( i ).getId() == nID )
				{
					// We found an existing notification with nID
					// Overwrite the previous one
					m_aNotifications.set( i, notificationObject );
					nFound = i;
				}
			}
		}
		if( nFound == -1 )
		{
			// we didn't find a notification with the correspondent nID
			// append new one
			nFound = m_aNotifications != null ? m_aNotifications.size() : 0;
			m_aNotifications.add( notificationObject );
		}
		return m_aNotifications.get( nFound );
	}
	
	ArrayList<Notification> getNotifications() 
	{ 
		return m_aNotifications; 
	}
	
	void ClearRegisteredNotifications()
	{
		m_aNotifications.clear();
	}
	
	/**
	 * Returns null rather than an empty array when there are no notifications. A JSONException
	 * skips the increment of nStrIndex, so later entries shift down and the last slot stays null;
	 * callers must skip null strings.
	 */
	public String[] printNotificationsArray()
	{
		if ( m_aNotifications == null ){ return null; } 
		if ( m_aNotifications.size() == 0 ){ return null; } 

		String[] aNotifStrings = new String[ m_aNotifications.size() ];
		
		int nStrIndex = 0;
		for( int i = 0; i < m_aNotifications.size(); i++ )
		{
			Notification notifObject= m_aNotifications.get( i );

            JSONObject userParams = new JSONObject();
            try
            {
                userParams.put("categ", m_ID );
                userParams.put("type", m_Type );
                userParams.put("id", notifObject.getId() );
                userParams.put("seconds", notifObject.getSeconds() );
                userParams.put("title", notifObject.getTitle() );
                userParams.put("body", notifObject.getDescription() );
                userParams.put("user_data", notifObject.getUserData() );
                userParams.put("song", notifObject.getSongFileName() );
                userParams.put("icon", notifObject.getIconFileName() );
                userParams.put("small_icon", notifObject.getSmallIconFileName() );

                aNotifStrings[nStrIndex++] = userParams.toString();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
		}		
		return aNotifStrings;
	}

	/**
	 * Plain data holder: AddNotification writes its fields directly, and printNotificationsArray
	 * reads them through the getters.
	 */
	class Notification
	{
		protected long m_nID;
		protected NotificationType m_eType;

		protected String m_sTitle;
		protected String m_sDescription;
		protected long m_nSeconds;

		protected String m_sUserData;
		protected String m_sSongFileName;
		protected String m_sIconFileName;
		protected String m_sSmallIconFileName;

		public Notification( long nID, NotificationType eType )
		{
			m_nID = nID;
			m_eType = eType;
			// Seconds stay 0 until AddNotification overwrites them.
			m_nSeconds = 0;		
		}

		public long getId()
		{
			return m_nID;
		}

		public String getTitle()
		{
			return m_sTitle;
		}

		public String getDescription()
		{
			return m_sDescription;
		}

		public String getUserData( )
		{
			return m_sUserData;
		}

		public String getSongFileName( )
		{
			return m_sSongFileName;
		}

		public String getIconFileName( )
		{
			return m_sIconFileName;
		}

		public String getSmallIconFileName( )
		{
			return m_sSmallIconFileName;
		}

		public long getSeconds()
		{
			return m_nSeconds;
		}
	}
	
}
