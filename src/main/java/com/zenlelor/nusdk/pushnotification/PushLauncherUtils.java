/*
 * Turns a push message's "aps" JSON into a local alert, and also offers two launcher helpers.
 * parseJSONMessage reads the alert text, title and action key and localizes them. It stores any
 * campaign id on AbstractC2DMPushNotificationReceiver and picks the dialog, toast or status-bar
 * form from the "type" field. It then packs the text into an Intent under the ALERT_ keys below,
 * hands it straight to NotifyBroadcastReceiver.onReceive and finally plays the payload's sound
 * through playNotificationSound. startMainActivity and webPlatformRequest bring up the game screen
 * or a URL viewer.
 */
package com.zenlelor.nusdk.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.zenlelor.nusdk.core.NuCore;
import com.zenlelor.nusdk.livetuning.LiveTuningUpdateManager;
import com.zenlelor.util.LocalizedString.LocalizedStringManager;
import com.zenlelor.util.log.UtilLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class that helps with operations relating to broadcasting the necessary intents to launch the activity
 * in the expected way.
 */
class PushLauncherUtils
{
    /**
     * Bundle keys under which parseJSONMessage puts the alert extras for the intent it passes to
     * NotifyBroadcastReceiver.
     */
    public static final String INTENT_MESSAGE_TITLE = "ALERT_title";
    public static final String INTENT_MESSAGE_BODY = "ALERT_body";
    public static final String INTENT_MESSAGE_ACTION_LOC_KEY = "ALERT_action_loc_key";
    public static final String INTENT_MESSAGE_ACTION_NBUTTONS = "ALERT_nbuttons";
    public static final String INTENT_MESSAGE_ICON = "ALERT_icon";
    
    static void startMainActivity( Context context )
    {
        //need to re-start the APP.  bring main screen up 
        Intent pushIntent = new Intent();
        
        // The class name comes from AbstractC2DMPushNotificationReceiver.getMainActivity(), and
        // the explicit intent resolves it within this context's package.
        pushIntent.setClassName( context, AbstractC2DMPushNotificationReceiver.getMainActivity() );

        context.startActivity( pushIntent );
    }

    /**
     * Whichever installed app handles ACTION_VIEW for the URL's scheme opens it, so an http URL
     * normally opens in a browser.
     */
    void webPlatformRequest( Context context, String strURL )
    {
        //open browser to URL
        Intent launchBrowser = new Intent( Intent.ACTION_VIEW );
        launchBrowser.setData( Uri.parse( strURL ) );

        context.startActivity( launchBrowser );
    }

    /**
     * Picks the sound in three steps: a file of that name in the live-tuning download directory,
     * then a raw resource named like the file without its extension, then the default notification
     * sound. A null name goes straight to the default.
     */
    static void playNotificationSound( Context context, String strSOUND )
    {
        Uri notificationURI = null;
        
        if ( strSOUND != null )
        {
        	String strDestination = LiveTuningUpdateManager.getDownloadDirAbsolutePath();	

        	// For example, "chime.ogg" is first looked for as <download dir>/chime.ogg.
        	File file = new File( strDestination, strSOUND );
        	if ( file.exists() )
        	{
        		notificationURI = Uri.parse( strDestination + "/" + strSOUND );
        	}
        	else
        	{
	        	// Resource names carry no extension, so "chime.ogg" becomes "chime". Only the last
	        	// dot is cut, so "a.b.ogg" becomes "a.b".
	        	if ( strSOUND.lastIndexOf( "." ) != -1 )
	        		strSOUND = strSOUND.substring( 0, strSOUND.lastIndexOf( "." ) );
	        	
	        	String PACKAGE_NAME = context.getPackageName();
	        	// getIdentifier returns 0 when no raw resource of that name exists in this
	        	// package.
	        	int SOUND_ID = context.getResources().getIdentifier( strSOUND, "raw", PACKAGE_NAME );
	        	
	        	if ( SOUND_ID != 0 )
	                notificationURI = Uri.parse( "android.resource://" + PACKAGE_NAME + "/" + SOUND_ID );
	        	else
	        		notificationURI = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );
        	}
        }
        else
        {
            notificationURI = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );
        }

        if ( notificationURI != null )
        {
            Ringtone ringtone = RingtoneManager.getRingtone( context, notificationURI );
            if ( ringtone != null )
            {
                // Playing on the notification stream ties the loudness to the user's notification
                // volume.
                ringtone.setStreamType( AudioManager.STREAM_NOTIFICATION );
                ringtone.play();
            }
        }
    }

    /**
     * Returns the string at strKEY, or null when the key is absent or reading it throws
     * JSONException. Both outcomes are logged, and callers treat null as "not present".
     */
    static String getJSONString( JSONObject json, String strKEY )
    {
        String retValue = null;

        try
        {
            retValue = json.getString( strKEY );
            UtilLog.d( "C2DM_REGID", "parseJSONMessage> getJSONString: " + retValue );
        }
        catch ( JSONException e )
        {
            UtilLog.d( "C2DM_REGID", "parseJSONMessage> EXCEPTION: " + e.getMessage() );
        }

        return retValue;
    }
    
    /**
     * Returns the notification type it handled, or -1 when the payload has no "aps" object; in
     * that case nothing is shown or played.
     */
    static int parseJSONMessage( Context context, JSONObject json_input )
    {
        // The status-bar form is the default when "type" is missing or not a number.
        int nNOTIFY_TYPE = 2;
        JSONObject json_obj1 = null;
        try
        {
            json_obj1 = json_input.getJSONObject( "aps" );
        }
        catch ( JSONException e )
        {
            UtilLog.d( "C2DM_REGID", "parseJSONMessage> EXCEPTION: " + e.getMessage() );
            return -1;
        }

        UtilLog.d( "C2DM_REGID", "parseJSONMessage> process aps" );

        String strTITLE         = null;
        String strMSG           = null;
        String strACTION_KEY    = null;
        
		// Check if the object referenced by "alert" is itself a "JSONObject"
        boolean isAlertObject = false;
        JSONObject json_alert = null;
		try
		{
			// "alert" may be an object holding title, body and action-loc-key, or a plain string
			// that is the message itself. The exception path handles the string form.
			json_alert = json_obj1.getJSONObject( "alert" );
			
			isAlertObject = true;    				
			UtilLog.d( "C2DM_REGID", "parseJSONMessage> alert is an object" );
		}
		catch ( JSONException e )
		{
			// This is possible . . . if not JSONObject, then it should be the main MeSSAGE Text
            strMSG = getJSONString( json_obj1, "alert" );
			
			isAlertObject = false;				
			UtilLog.d( "C2DM_REGID", "parseJSONMessage> alert is NOT an object" );
		}
				
		
		if ( isAlertObject )
		{
            strTITLE = getJSONString( json_alert, "title" );
            strMSG = getJSONString( json_alert, "body" );
            strACTION_KEY = getJSONString( json_alert, "action-loc-key" );				
		}
		else
		{
	        // In the string form, the title, if any, sits next to "alert" inside "aps" rather than
	        // inside the alert.
	        strTITLE = getJSONString( json_obj1, "title" );
		}
        
        // Localize strings, if necessary
        String strLTITLE = LocalizedStringManager.getLocalizedString( strTITLE );
        // The localized copies are what the alert shows, and LocalizedStringManager receives the
        // raw title and body even when they are null.
        String strLMSG = LocalizedStringManager.getLocalizedString( strMSG );
        
        // campaign id (if exists)
        try
        {
            // A missing campaign_id yields null and parseInt then throws. Any such failure leaves
            // the campaign id already stored on the receiver unchanged.
            String strCAMPAIGN_ID = getJSONString( json_obj1, "campaign_id" );

            int nCAMPAIGN_ID = Integer.parseInt( strCAMPAIGN_ID );
            AbstractC2DMPushNotificationReceiver.setCampaignId( nCAMPAIGN_ID );
        }
        catch ( Exception e )
        {
            // optional, the default value stays
        	e.printStackTrace();
        }
        
        // notifytype
        try
        {
            String strNOTIFY_TYPE = getJSONString( json_obj1, "type" );

            // For example, "type":"1" gives a toast, while a missing or non-numeric value leaves
            // the default of 2.
            nNOTIFY_TYPE = Integer.parseInt( strNOTIFY_TYPE );
        }
        catch ( Exception e )
        {
            // DO NOTHING, AS IT IS OPTIONAL AND WE HAVE DEFAULT VALUE        	
        }
        
        // True for a plain-string alert, or for an object alert that carries action-loc-key. The
        // dialog then gets one action button, otherwise none.
        boolean bUSE_ACTION_KEY_CANCEL_BUTTON = (!isAlertObject || (isAlertObject && (strACTION_KEY != null)));
        // For example, title "Sale" and body "50% off" give "Sale\n50% off"; with no title, only
        // the body is used.
        String strTOAST_MSG = ((strLTITLE != null) ? strLTITLE + "\n" : "") + strLMSG;

        UtilLog.d( "C2DM_REGID", "parseJSONMessage> done processing aps" );

        // generate the intent to hand to the notify receiver
        Intent pushIntent = new Intent();
        Bundle bundle = new Bundle();

        // A type outside 0 to 2 matches no case. An intent with no action or extras is still
        // passed on, the sound still plays and that number is returned.
        switch ( nNOTIFY_TYPE )
        {
        case 0:           // DIALOG ALERT
            UtilLog.d( "C2DM_REGID", "parseJSONMessage> requested a dialog alert" );

            bundle.putString( PushLauncherUtils.INTENT_MESSAGE_TITLE, strLTITLE );
            bundle.putString( PushLauncherUtils.INTENT_MESSAGE_BODY, strLMSG );
            if ( strACTION_KEY != null )
                bundle.putString( PushLauncherUtils.INTENT_MESSAGE_ACTION_LOC_KEY, strACTION_KEY );
            bundle.putInt( PushLauncherUtils.INTENT_MESSAGE_ACTION_NBUTTONS, bUSE_ACTION_KEY_CANCEL_BUTTON ? 1 : 0 );

            pushIntent.setAction( "namco.wireless.push.notify.ALERT_DIALOG" );
            pushIntent.putExtras( bundle );

            break;

        case 1:           // TOAST ALERT
            UtilLog.d( "C2DM_REGID", "parseJSONMessage> requested a toast alert" );

            bundle.putString( PushLauncherUtils.INTENT_MESSAGE_BODY, strTOAST_MSG );

            pushIntent.setAction( "namco.wireless.push.notify.TOAST" );
            pushIntent.putExtras( bundle );

            break;

        case 2:           // STATUS BAR ALERT
            UtilLog.d( "C2DM_REGID", "parseJSONMessage> requested a status bar alert" );

            // The status-bar form turns a null title into an empty string and takes its icon from
            // the SDK config's MAIN_ICON.
            bundle.putString( PushLauncherUtils.INTENT_MESSAGE_TITLE, (strLTITLE != null) ? strLTITLE : "" );
            bundle.putString( PushLauncherUtils.INTENT_MESSAGE_BODY, strLMSG );
            bundle.putInt( PushLauncherUtils.INTENT_MESSAGE_ICON, NuCore.getConfigInfo().MAIN_ICON );

            pushIntent.setAction( "namco.wireless.push.notify.STATUS_BAR" );
            pushIntent.putExtras( bundle );

            break;
        }
    
        // The intent is passed by a direct call on this thread, not broadcast through the system.
        NotifyBroadcastReceiver.onReceive( context, pushIntent );
        
        // The sound plays after the alert is dispatched, using "aps.sound"; when that is null, the
        // default sound plays.
        playNotificationSound( context, getJSONString( json_obj1, "sound" ) );
        
        return nNOTIFY_TYPE;
    }		
}
