/*
 * Schedules, persists, reschedules and cancels local notifications described by JSON strings,
 * using Android's AlarmManager and NotificationManager. SetContext must run first, because most
 * methods read the static context and several of them return early with a warning when it is null.
 * JScheduleNotifications builds a system Notification for each JSON object through
 * getPendingIntentForNotification and CreateUINotification. It then sets an elapsed-realtime alarm
 * that broadcasts to NotificationPublisher and rewrites a private dump file with the updated JSON.
 * CancelAllSystemNotifications and RescheduleNotificationsAfterReboot read that file back to
 * rebuild the matching PendingIntents, either to cancel them or to schedule them again.
 */
package com.norvitra.nwutilitylib.Notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.norvitra.Utils.NotificationPublisher;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsManager {

	public static String tag = "NotificationsManager";
	/**
	 * Set only by SetContext and shared by every scheduling, file and resource lookup below.
	 */
	static Context m_MainContext = null;
	/**
	 * Bundle the app was launched with; JGetLaunchNotifID reads the notification id from it.
	 */
	static Bundle m_LaunchBundle = null;

	/**
	 * Private app file holding the scheduled list in the format written by
	 * DumpNotificationsToFile.
	 */
	public static String m_sFilename = "notifsdump.txt";

	/**
	 * Compared with the JSON type value in GetNotificationFireDateInMillis to choose the base time
	 * of the alarm.
	 */
	static final int NOTIFICATION_TYPE_FIXED_DATE 				= 0;
	static final int NOTIFICATION_TYPE_DATE_DEPENDANT_ON_PAUSE	= 1;
	
	/**
	 * Resource ids used when a notification's JSON names no icon or an unknown one; 0 means no
	 * default.
	 */
	static int mLargeIconId = 0;
	static int mSmallIconId = 0;
	
	public static void SetContext( Context context, Bundle launchBundle )
	{
		m_MainContext = context;
		m_LaunchBundle = launchBundle;
		Log.i(tag, "Init");
	}

	public static void setDefaultLargeNotificationIcon(int resId)
    {
        mLargeIconId = resId;
    }

	public static void setDefaultSmallNotificationIcon(int resId)
    {
        mSmallIconId = resId;
    }

	public static void CancelAllSystemNotifications()
	{
		Log.i(tag, "CancelAllSystemNotifications");

		if( m_MainContext == null ){ Log.w(tag, "CancelAllSystemNotifications - Main Context is null. Call Init!");return; }

		NotificationManager nManager = (NotificationManager) m_MainContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// This removes notifications already on screen; the alarm cancelling below stops the ones
		// that have not fired yet.
		nManager.cancelAll();
		
		AlarmManager am = (AlarmManager) m_MainContext.getSystemService( Context.ALARM_SERVICE );

		//
		// read notifications from file
		//
		String[] aNotifInfoStrings = JReadNotificationsFromFile();
		// Null means the context is unset or the dump file could not be opened. A partly read file
		// instead yields an array with null slots, which the loop skips.
		if( aNotifInfoStrings == null )
		{
			Log.d(tag, "CancelAllSystemNotifications - There are no notifications scheduled" );
			return;
		}
		
		for( int i = 0; i < aNotifInfoStrings.length; i++ )
		{
			if( aNotifInfoStrings[i] == null )
			{
				continue;
			}
			JSONObject notifObject;
			try
			{
				notifObject = new JSONObject( aNotifInfoStrings[i] );
			}
			catch (JSONException e){ continue; }
			catch (NullPointerException e){ continue; }
				
			// PendingIntents are matched by request code and intent, not by extras, so rebuilding
			// one with bReschedule false gives an intent that cancels the alarm set at scheduling
			// time.
			PendingIntent pendingI = getPendingIntentForNotification( notifObject, false );
			if( pendingI != null )
			{
				am.cancel( pendingI );
			}
		}
	}

	/**
	 * Builds the broadcast PendingIntent that NotificationPublisher receives, carrying the built
	 * Notification and the id. With bReschedule true, a null notification (for example a time
	 * already past) aborts; with false, a null notification is still packed so cancelling works.
	 * The JSON id is narrowed to int and used both as the extra and as the request code, so each
	 * id gets its own PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras of an earlier
	 * intent with the same id.
	 */
	public static PendingIntent getPendingIntentForNotification( JSONObject notifObject, boolean bReschedule )
	{
		if( notifObject == null ){ return null; }
				
		Notification notif = CreateUINotification( notifObject, notifObject.toString(), bReschedule );
		if( bReschedule && notif == null ){ return null; }
		
		long dd = 0;
		try 
		{
			// A missing id leaves dd at 0.
			dd = notifObject.getLong("id");
		}
		catch (JSONException e) {}
		
		if( m_MainContext == null )
		{
			Log.w(tag, "getPendingIntentForNotification - appContext is null. Call Init!" );
			return null;
		}
		
		Intent notificationIntent = new Intent( m_MainContext, NotificationPublisher.class );	
		notificationIntent.putExtra( NotificationPublisher.NOTIFICATION_ID,(int)dd );
		notificationIntent.putExtra( NotificationPublisher.NOTIFICATION, notif );
	    PendingIntent scheduledIntent = PendingIntent.getBroadcast( m_MainContext, (int)dd, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
		
	    return scheduledIntent;
	}

	/**
	 * A missing or empty JSON value skips the lookup, and getIdentifier returns 0 for an unknown
	 * name; both cases fall back to nDefaultResourceId. SetContext is required, since the context
	 * is used here without a null check.
	 */
	public static int GetImageResourceId( JSONObject notifObject, String sJSONResourceTag, int nDefaultResourceId )
	{
		int nNotifImageResourceId = 0;		
		String sIconName = null;
		try { sIconName = notifObject.getString(sJSONResourceTag); } catch( JSONException e ) {}			
		if( sIconName != null && sIconName.length() > 0 )
		{
	        nNotifImageResourceId = m_MainContext.getResources().getIdentifier(sIconName, "drawable", m_MainContext.getPackageName() );
		}
		return nNotifImageResourceId != 0 ? nNotifImageResourceId : nDefaultResourceId;
	}

	/**
	 * Resolves a raw resource by name into an android.resource URI built from the package name and
	 * the resource id. If the name is absent or unknown, it returns the system default
	 * notification sound instead.
	 */
	public static Uri GetRawSoundUri( JSONObject notifObject, String sJSONResourceTag )
	{
		Uri nNotifSoundResourceUri = null;
		int nNotifSoundResourceId = 0;		
		String sSoundName = null;
		try { sSoundName = notifObject.getString(sJSONResourceTag); } catch( JSONException e ) {}			
		if( sSoundName != null && sSoundName.length() > 0 )
		{
			nNotifSoundResourceId = m_MainContext.getResources().getIdentifier( sSoundName, "raw", m_MainContext.getPackageName() );
		}
		if( nNotifSoundResourceId != 0 )
		{
			String sSoundPath = "android.resource://" + m_MainContext.getPackageName() + "/" + nNotifSoundResourceId;
			nNotifSoundResourceUri = Uri.parse( sSoundPath ); 
		}
		return nNotifSoundResourceUri != null ? nNotifSoundResourceUri : RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );
	}
	
    /**
     * Returns -1 when the object is null or has no scheduleTime key.
     */
    private static long GetLaunchTimeForNotification( JSONObject notifObject )
    {
        long nLaunchTime = -1;

        if (notifObject != null)
        {
            try
            {
                nLaunchTime = notifObject.getLong("scheduleTime");
            }
            catch (JSONException e)
            {
            }
        }

        return nLaunchTime;
    }

	/**
	 * Builds the system Notification, and tapping it opens the app's launcher activity. With
	 * bRegisterNotification true, it writes the computed wall-clock time into notifObject as
	 * schedule_time and returns null if that time has already passed. With false, it reads
	 * schedule_time back to use as the displayed time. SetContext is required, since the context
	 * is used without a null check.
	 */
	public static Notification CreateUINotification( JSONObject notifObject, String sGeneralNotifString, boolean bRegisterNotification )
	{
		String sTitle = "";
		String sText = "";
		String sNotifCategory = "";
		// One try block covers all three keys, so if categ is missing, title and body stay empty
		// too.
		try {
			sNotifCategory = notifObject.getString("categ");
			sTitle = notifObject.getString("title");  
			sText = notifObject.getString("body"); 
			} 
		catch( JSONException e ) {}

		// Notifications of the same category share a group key, and each one is flagged as a group
		// summary.
		String sGroupKey = "notif_group_"+sNotifCategory;
	
		String pkgName = m_MainContext.getPackageName();
		if (pkgName == null)
		{
			Log.e(tag, "CreateUINotification - cannot get package name");
			return null;
		}

		PackageManager pm = m_MainContext.getPackageManager();
		if (pm == null)
        {
            Log.e(tag, "CreateUINotification - cannot get package name");
            return null;
        }

		Intent notificationIntentLaunch = pm.getLaunchIntentForPackage(pkgName);
		if (notificationIntentLaunch == null)
        {
            Log.e(tag, "CreateUINotification - cannot get package name");
            return null;
        }

		String sClssName = notificationIntentLaunch.getComponent().getClassName();
		if (sClssName == null)
        {
            Log.e(tag, "CreateUINotification - cannot get package name");
            return null;
        }

		Class pendingIntentClass = null;

		try {
			// The launcher activity class is loaded by name so the content intent targets it
			// explicitly; if loading fails, no notification is built.
			pendingIntentClass = Class.forName(sClssName);
		} catch (ClassNotFoundException e) {
			
			e.printStackTrace();
			return null;
		}

		Intent notificationIntent = new Intent(m_MainContext, pendingIntentClass);
		
        // Request code 0 is shared by every notification, so all of them use the same content
        // intent.
        PendingIntent pendingLaunch = PendingIntent.getActivity(m_MainContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        // Converts the elapsed-realtime fire time to wall-clock milliseconds by adding now minus
        // elapsedRealtime. Example: a pause-dependent object with seconds 60 gives elapsed + 60000
        // + now - elapsed = now + 60000.
        long cDate = GetNotificationFireDateInMillis( notifObject ) + System.currentTimeMillis() - SystemClock.elapsedRealtime();

        // store the computed wall-clock date when registering the notification
        if (bRegisterNotification)
        {
            try
            {
                notifObject.put( "schedule_time", cDate);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        long nLaunchDate = -1;

        //this gets saved notification date time
        if (!bRegisterNotification)
        {
            try
            {
                nLaunchDate = notifObject.getLong("schedule_time");
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
		
		// Only registration rejects a past time; with false, the notification is built regardless.
		if( bRegisterNotification && cDate < System.currentTimeMillis() )
		{
			Log.e(tag, "Schedule time is in the past. Local notification will not be scheduled!" );			
			return null;
		}
	
		// On the non-registering path, a missing schedule_time falls back to the freshly computed
		// cDate.
		if  (!bRegisterNotification && nLaunchDate == -1)
        {
            nLaunchDate = cDate;
        }
		else if (bRegisterNotification)
        {
            nLaunchDate = cDate;
        }

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(m_MainContext)
			.setContentTitle(sTitle)
			.setTicker(sTitle)
			.setContentText(sText)
			.setGroup( sGroupKey )
			.setGroupSummary( true )
			.setContentIntent(pendingLaunch)
			.setWhen( nLaunchDate )
	        .setStyle (new NotificationCompat.BigTextStyle().bigText( sText ))
	        ;

		// A small icon id of 0 (no JSON name and no default set) leaves the small icon unset.
		int nNotifSmallImageResourceId = GetImageResourceId( notifObject, "small_icon", mSmallIconId );
		if( nNotifSmallImageResourceId != 0 )
		{
			mBuilder.setSmallIcon( nNotifSmallImageResourceId );
		}
		
		// the resource name is retrieved from an identifier string stored in the app resources
		int nNotifImageResourceId = GetImageResourceId( notifObject, "icon", mLargeIconId );
		if( nNotifImageResourceId != 0 )
		{
		    mBuilder.setLargeIcon( BitmapFactory.decodeResource( m_MainContext.getResources(), nNotifImageResourceId ) );
		}
		
		Uri pSound = GetRawSoundUri( notifObject, "sound" );
		if( pSound != null )
		{
			mBuilder.setSound( pSound );
		}
		
		// The JSON string rides inside the notification as the notif_str extra.
		// getPendingIntentForNotification passes the string taken before schedule_time is added.
		Bundle additionalData = new Bundle();
		additionalData.putString( "notif_str", sGeneralNotifString);
		mBuilder.addExtras( additionalData );
		
		android.app.Notification uiNotification = mBuilder.build();


		return uiNotification;
	}

	/**
	 * Returns the fire time on the SystemClock.elapsedRealtime scale that the alarm uses.
	 * Pause-dependent: elapsed plus seconds, e.g. elapsed 5000 and seconds 60 gives 65000.
	 * Fixed-date: seconds is read as epoch seconds, e.g. target 100000 s, wall clock 99990000 ms
	 * and elapsed 5000 give 5000 - 99990000 + 100000000 = 15000. A missing type counts as
	 * fixed-date, and any other type value leaves only seconds * 1000.
	 */
	public static long GetNotificationFireDateInMillis( JSONObject notifObject )
    {
        long cDate = 0;

        int type = 0;
		long seconds = 0;
		
		try 
		{
			type = notifObject.getInt("type");
			seconds = notifObject.getLong("seconds");
		} catch (JSONException e){}
		
		if( type == NOTIFICATION_TYPE_DATE_DEPENDANT_ON_PAUSE )
		{
			cDate = SystemClock.elapsedRealtime();
		}
		else
		if( type == NOTIFICATION_TYPE_FIXED_DATE )
		{
			cDate = SystemClock.elapsedRealtime() - System.currentTimeMillis();
		}
		cDate += seconds * 1000;	

        return cDate;
    }

	/**
	 * Reschedules dump entries whose launched value is the string false. Fixed-date entries are
	 * kept only if seconds * 1000 is still after the current wall-clock time, and pause-dependent
	 * entries are always kept. A missing launched or type key throws JSONException and drops that
	 * entry. JScheduleNotifications then rewrites the dump with only the kept entries; if none are
	 * kept, the file is left as it was.
	 */
	public static void RescheduleNotificationsAfterReboot()
	{
		String[] aNotifInfoStrings = JReadNotificationsFromFile();		
		
		ArrayList<String> aRescheduleNotifications = new ArrayList<String>();
		if( aNotifInfoStrings != null )
		{
			for( int i = 0; i < aNotifInfoStrings.length; i++ )
			{
				try
				{
					if( aNotifInfoStrings[i] == null )
					{
						continue;
					}
					JSONObject notifObject = new JSONObject( aNotifInfoStrings[i] );
	
					if( notifObject.getString("launched") != null && notifObject.getString("launched").equals("false") )
					{
						// get type
						long nType = notifObject.getInt("type");						
						if( nType == 0 )
						{
							// fixed date notification: reschedule only if its date is still in the future
							long cDate = System.currentTimeMillis();
							if( notifObject.getLong("seconds") * 1000 > cDate )
							{
								// push it back into the reschedule array
								aRescheduleNotifications.add( aNotifInfoStrings[i] );
							}
						}
						else
						{
							// pause dependent notifications are always rescheduled
							aRescheduleNotifications.add( aNotifInfoStrings[i] );
						}
					}
				}
				catch (JSONException e){}
			}
			if( aRescheduleNotifications.size() != 0 )
			{
				String[] aStringList = new String[aRescheduleNotifications.size()];
				for( int i = 0; i < aRescheduleNotifications.size(); i++ )
				{
					aStringList[i] = aRescheduleNotifications.get(i);
				}
				JScheduleNotifications( aStringList );
			}

		}
	}
	
	/**
	 * Each object is registered through getPendingIntentForNotification, which adds schedule_time
	 * to it, and only then serialized, so the dump holds the updated JSON. Strings that fail to
	 * parse are stored unchanged. The alarm uses ELAPSED_REALTIME_WAKEUP with the elapsed-scale
	 * time from GetNotificationFireDateInMillis. The whole list then replaces the dump file,
	 * including entries whose alarm was not set.
	 */
	public static void JScheduleNotifications( String[] aNotifInfoStrings )
	{
		Log.i(tag, "JScheduleNotifications");

		if( m_MainContext == null ){ Log.w(tag, "JScheduleNotifications - Main Context is null. Call Init!");return; }

		if( aNotifInfoStrings == null )
		{
			Log.d(tag, "JScheduleNotifications - there are no notifications to schedule" );
			return;
		}
		
		String[] aStringList = new String[aNotifInfoStrings.length];
	
		for( int i = 0; i < aNotifInfoStrings.length; i++ )
		{
			JSONObject notifObject = null;
			try {
				notifObject = new JSONObject( aNotifInfoStrings[i] );
			} catch (JSONException e){ aStringList[i] = aNotifInfoStrings[i]; continue; }
			
			PendingIntent pendingI = getPendingIntentForNotification( notifObject, true );
			
			aStringList[i] = notifObject.toString();
			
			if( pendingI != null )
			{				
				AlarmManager am = (AlarmManager) m_MainContext.getSystemService( Context.ALARM_SERVICE );		
				am.set( AlarmManager.ELAPSED_REALTIME_WAKEUP, GetNotificationFireDateInMillis( notifObject ), pendingI );
			}
		}
		
		DumpNotificationsToFile( aStringList );
	}

	/**
	 * File format: an int count, then for each string an int char count followed by its chars as
	 * two-byte units from writeChars, which JReadNotificationsFromFile reads back with readChar.
	 * The old file is deleted first and any exception is swallowed, so a failure partway can leave
	 * a partial file.
	 */
	public static void DumpNotificationsToFile( String[] aNotifInfoStrings )
	{
		if( aNotifInfoStrings == null )
		{
			Log.d(tag, "DumpNotificationsToFile - there are no notifications to schedule" );
			return;
		}
		
		try{		
			
			m_MainContext.deleteFile( m_sFilename );
			
	        FileOutputStream fos =  m_MainContext.openFileOutput( m_sFilename, Context.MODE_PRIVATE );
	        DataOutputStream dos = new DataOutputStream(fos);
	        
	        dos.writeInt( aNotifInfoStrings.length );
	        
			for( int i = 0; i < aNotifInfoStrings.length; i++ )
			{
		        dos.writeInt( aNotifInfoStrings[i].length() );
		        dos.writeChars( aNotifInfoStrings[i] );
			}
			
	        dos.close();
		}
		catch( Exception fe1 ){}
	}

	/**
	 * Returns null when the context is unset or the file cannot be opened. The array is allocated
	 * before the strings are read, so a truncated file yields an array whose unread slots are
	 * null.
	 */
	public static String[] JReadNotificationsFromFile()
	{		
		String[] aNotifInfoStrings = null;
		String sDumpLine = "";

		Log.i(tag, "JReadNotificationsFromFile");

		if( m_MainContext == null ){ Log.w(tag, "JReadNotificationsFromFile - Main Context class is null. Call Init!");return null;}

		try {       
	        
	        FileInputStream fos = m_MainContext.openFileInput( m_sFilename );
	        DataInputStream dos = new DataInputStream(fos);
	                
	        int nCount = dos.readInt();
	        
	        aNotifInfoStrings = new String[nCount];
	        
	        for( int i = 0; i < nCount; i++ )
	        {
	        	int nLength = dos.readInt();
	        	
	        	sDumpLine = "";
	        	for( int j = 0; j < nLength; j++ )
                {
                    char key = (char)dos.readChar();

                    sDumpLine += key;
                }

	        	aNotifInfoStrings[i] = sDumpLine;
	        }
	        dos.close();        
		}
		catch( Exception fe1 ){}
		
		return aNotifInfoStrings;
	}

	/**
	 * Returns the int stored under NotificationPublisher.NOTIFICATION_ID in the launch bundle, or
	 * -1 when there is no bundle or no such value.
	 */
	public static long JGetLaunchNotifID()
	{
		if( m_LaunchBundle != null  )
		{
			return m_LaunchBundle.getInt( NotificationPublisher.NOTIFICATION_ID,-1);
		}
		
		return -1;
	}

	public static int getDefaultSmallIconId()
    {
        return mSmallIconId;
    }

    public static int getDefaultLargeIconId()
    {
        return mLargeIconId;
    }
}
