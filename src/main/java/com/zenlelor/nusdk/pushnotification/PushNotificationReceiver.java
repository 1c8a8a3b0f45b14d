/*
 * Concrete push receiver that reports registration changes to the game's push server. Registering
 * and unregistering both call enablePush. Once m_mainActivity is set, enablePush records the flag
 * in bEnablePush and sends the device's registration id with an enable or disable action to the
 * push-notification module's server URL, over an encrypted connection keyed by the game key.
 * Custom payloads are ignored here.
 */
package com.zenlelor.nusdk.pushnotification;

import android.content.Context;
import android.util.Log;

import com.zenlelor.nusdk.core.Config;
import com.zenlelor.nusdk.core.NuCore;
import com.zenlelor.util.JSONMessagePayload;
import com.zenlelor.util.net.WebConnection;

public class PushNotificationReceiver extends AbstractC2DMPushNotificationReceiver 
{
    public PushNotificationReceiver()
    {
        super( SENDER_ID, MAIN_PACKAGE, MAIN_ACTIVITY );
    }

    /**
     * The empty body means custom payloads get no handling in this receiver.
     */
    @Override
    protected void onProcessCustomPayloadToImplement( JSONMessagePayload jsonPayload )
    {
    }

    @Override
    protected void registerWithServerToImplement( Context context, String registrationId )
    {
        // always _enable_
        enablePush( true );
    }

    @Override
    protected void unregisterWithServerToImplement( Context context, String registrationId )
    {
        enablePush( false );
    }

    
    public static void enablePush( boolean bFlag )
    {
    	Log.d( "enable_push_java", "flag: " + bFlag );

    	// Without a main activity there is no context to read the registration id from, so the
    	// call does nothing and bEnablePush keeps its old value.
    	if ( m_mainActivity != null )
    	{
        PushNotificationReceiver.bEnablePush = bFlag;

        String deviceRegistrationId = C2DMessaging.getRegistrationId( m_mainActivity.getApplicationContext() );
        
        // For example, enabling with id "abc" appends "?action=enable&DevToken=abc" to the
        // module's server URL.
        String strMSG = "?action=" + (bFlag ? "enable" : "disable") +
                        "&DevToken=" + deviceRegistrationId +
                        "";
        WebConnection webCx = new WebConnection();
        webCx.enableEncryption( true );
        webCx.setEncryptionKey( NuCore.getGameKey() );
        webCx.addUniteInitHeader();
        webCx.sendRequest( NuCore.Servers.getServerUrl( NuCore.getSdrKeyForModuleId( Config.eNuModule.PushNotification ) ) + strMSG );
        // The response is awaited before its body is logged and the connection is stopped.
        webCx.waitForServerResponse();        	
        
        Log.d( "NPN_DEBUG", "msg: " + strMSG );
        Log.d( "NPN_DEBUG", "res: " + webCx.getResponseBody() );
        webCx.stopConnection();
        }   
    }
}
