/*
 * Queues analytics events in memory and delivers them through a daemon service thread, one at a
 * time, in the order they were queued. Each event is either a name with one string value or a name
 * with a key/value map. All state is static and shared with UniteEventServiceThread: the queue,
 * the event currently being sent, the send-attempt flag and the backoff delay. init must run
 * before any send, because it stores the activity used to open the database, creates the shared
 * connection and starts the thread. saveQueue moves queued events into SQLDBManager, and loadQueue
 * reloads them and re-arms sending.
 */
package com.zenlelor.nusdk.livetuning;

import android.app.Activity;
import android.net.Uri;

import com.zenlelor.nusdk.core.Config;
import com.zenlelor.nusdk.core.NuCore;
import com.zenlelor.util.Utils;
import com.zenlelor.util.log.UtilLog;
import com.zenlelor.util.net.WebConnection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.json.JSONObject;

@SuppressWarnings("unused")
class UniteEventManager {

    /**
     * Only sendUniteEvent adds this prefix, so names passed to sendCustomEvent reach the server
     * exactly as given.
     */
    private static final String          UNITE_EVENT                             = "UNITE.";
    private static String                strSession                              = null;
    
    private static final String          EVENT_SERVER_URL                        = "http://10.10.10.169/unite/index.php/";
    private static final String          EVENT_SERVER_URL_APPEND                 = "api/RegisterEvent";
    /**
     * Not final, so setEventServerUrl can replace it. Only the string-event send reads it.
     */
    private static String                EVENT_SERVER_URL_FULL                   = EVENT_SERVER_URL + EVENT_SERVER_URL_APPEND;

    /** Points string events at another address; the address above is the default. */
    static void setEventServerUrl( String url ) {
        EVENT_SERVER_URL_FULL = url;
    }
    /**
     * Created by init before the thread starts, and shared by both sendEvent overloads.
     */
    private static WebConnection         httpWebConn                             = null;
    private static Activity              activity                                = null;

    /**
     * Backoff values are in milliseconds, since the service thread passes m_lBackoff straight to
     * Thread.sleep.
     */
    static long                          BACKOFF_INCREMENT_EVENT                 = 1000*5;
    static long                          m_lBackoff                              = BACKOFF_INCREMENT_EVENT;
    /**
     * Events leave this FIFO when the thread takes them. While an event is being sent or retried,
     * it is held in m_pCurrentEvent and not in the queue.
     */
    static Queue<UniteEvent>             m_pEventQueue                           = new LinkedList<UniteEvent>();
    /**
     * While this is true, the service thread makes one send attempt and then clears it. While it
     * is false, the thread sleeps for the backoff and then sets it again.
     */
    static boolean                       m_bTrySendingEvents                     = false;
    static UniteEvent                    m_pCurrentEvent                         = null;
    private static final Thread          m_pUEMServiceThread                     = new UniteEventServiceThread("UniteEventManager-ServiceThread");

    /**
     * Values layout is [name, value] for a string event and [name, keys[], values[]] for a
     * dictionary event. sendEvent and saveQueue index into that layout.
     */
    private static void enqueueEvent( int eventType, String strEvent, Object data ) {
        UniteEvent newEvent = null;
        if( eventType == STRING_EVENT ) {
            newEvent = new UniteEvent( STRING_EVENT ,new String[]{ strEvent , (String) data } );
        } else if( eventType == DICTIONARY_EVENT ) {
            @SuppressWarnings("unchecked")
            Map<String,String> mapData = (Map<String, String>) data;
            Set<String> keys = mapData.keySet();
            Iterator<String> it = keys.iterator();
            String[] keyStrs = new String[keys.size()];
            String[] valueStrs = new String[keys.size()];
            // Copies the map into parallel arrays in its iteration order, so keyStrs[i] pairs with
            // valueStrs[i]; for example {"lvl":"3"} becomes ["lvl"] and ["3"].
            for( int i=0; i < keys.size(); ++i ) {
                keyStrs[i] = it.next();
                valueStrs[i] = mapData.get(keyStrs[i]);
            }            
            
            
            newEvent = new UniteEvent( DICTIONARY_EVENT, new Object[]{ strEvent ,keyStrs ,valueStrs } );
        }
        m_pEventQueue.add( newEvent );
    }
    
    /**
     * Header names are compared case-insensitively, and only the first value of Set-Cookie is
     * used. Every header is also written to the debug log.
     */
    public static void processHeaders( Map<String, List<String>> map )
    {
        for( String key : map.keySet() )
        {
            UtilLog.d( "EVENTS_DEBUG" ,key + "\t\t\t -> " + map.get( key ) );
            if( key.toLowerCase().equals( "set-cookie" ) ) {
                strSession = map.get( key ).get( 0 );
                // Strips the cookie name up to its '=', and everything from the first ';' onward, but only when
                // the value starts with the name and contains ';'. For "UNITE_SESSIDabc;path=/"
                // the result is "abc". Any other value is kept whole.
                if( strSession.startsWith( "UNITE_SESSID" ) && strSession.contains( ";" ) && strSession.length() > "UNITE_SESSID".length() ) {
                    // When no '=' comes before the first ';', the cut starts right after the
                    // cookie name instead.
                    int start = strSession.indexOf( '=' ) >= 0 && strSession.indexOf( '=' ) < strSession.indexOf( ';' ) ? strSession.indexOf( '=' ) + 1 : "UNITE_SESSID".length();
                    strSession = strSession.substring( start , strSession.indexOf( ";" ) );   
                }
                UtilLog.d( "EVENTS_DEBUG" ,"Session: " + strSession );         
            }
        }
    }
    
    /**
     * The activity is stored before loadQueue because opening the database needs it. Later calls
     * find the thread alive and only reload the stored events.
     */
    public static void init( Activity activityInit ) {
        activity = activityInit;
        loadQueue();
        if( !m_pUEMServiceThread.isAlive() ) {
            httpWebConn = new WebConnection();
            m_pUEMServiceThread.setDaemon( true );
            m_pUEMServiceThread.start();
        }
    }
    public static void sendUniteEvent( String strEvent ,String data ) {
        enqueueEvent( STRING_EVENT ,UNITE_EVENT+ strEvent ,data  );
    }
    public static void sendUniteEvent( String strEvent ,Map<String, String> data ) { 
        enqueueEvent( DICTIONARY_EVENT ,UNITE_EVENT + strEvent ,data );
    }
    /**
     * Setting the flag lets the service thread try at once instead of waiting out its current
     * sleep.
     */
    public static void loadQueue(){
        SQLDBManager.createOrOpenDB( activity );
        SQLDBManager.enqueueUniteEvents();
        m_bTrySendingEvents = true;
    }
    /**
     * Clears the flag first, then drains the whole queue into the database. The type is stored as
     * its decimal code, and dictionary data is stored as a JSON object string. The event held in
     * m_pCurrentEvent is not in the queue, so it is not written here.
     */
    public static void saveQueue(){
        m_bTrySendingEvents = false;
        
        String strValues = null;
        while( m_pEventQueue.peek() != null ) {
            UniteEvent grabbedEvent = m_pEventQueue.poll();
            String strEvent = (String)grabbedEvent.Values[0];
            String strType  = Integer.toString(grabbedEvent.Type);
            if( grabbedEvent.Type == UniteEventManager.STRING_EVENT ) {
                strValues = (String)grabbedEvent.Values[1];
            } else if( grabbedEvent.Type == UniteEventManager.DICTIONARY_EVENT ) {
                Map<String,String> eventData = new HashMap<String,String>();
                String[] keys   = (String[])grabbedEvent.Values[1];
                String[] values = (String[])grabbedEvent.Values[2];
                for( int i=0; i < keys.length; ++i ) {
                    eventData.put(keys[i], values[i]);
                }
                JSONObject jsonValue = new JSONObject( eventData );
                strValues = jsonValue.toString();
            }
            SQLDBManager.insertUniteEvent( strEvent, strType, strValues );
        }
    }
    
    /**
     * "SaveEvents" and "LoadEvents" act as commands and are never queued. Every other name is
     * queued without the prefix.
     */
    public static void sendCustomEvent( String strEvent ,String data ) { 
        if( strEvent.equals( "SaveEvents" ) ) {
            saveQueue();       
        } else if( strEvent.equals( "LoadEvents" ) ) {
            loadQueue();
        } else {
            enqueueEvent( STRING_EVENT ,strEvent ,data );
        }
    }
    public static void sendCustomEvent( String strEvent ,Map<String, String> data ) {
        if( strEvent.equals( "SaveEvents" ) ) {
            saveQueue();
        } else if( strEvent.equals( "LoadEvents" ) ) {
            loadQueue();
        } else {
            enqueueEvent( DICTIONARY_EVENT ,strEvent ,data );
        }
    }
    
    /**
     * Builds the init fields with the server's values[...] form keys. They go through
     * sendCustomEvent, so they are queued and sent by the thread like any other dictionary event.
     */
    public void handshake() 
    {
        
        HashMap<String, String> eventfinalValues = new HashMap<String, String>();
        eventfinalValues.put( "type"                 ,"UNITE.INIT" );         
        eventfinalValues.put( "values[game_id]"      ,"" );
        eventfinalValues.put( "values[os_name]"      ,"" );
        eventfinalValues.put( "values[os_ver]"       ,Utils.getOSVersion() );
        eventfinalValues.put( "values[resolution]"   ,"" );
        eventfinalValues.put( "values[carrier_id]"   ,"Amazon" );
        eventfinalValues.put( "values[platform_id]"  ,"" );
        eventfinalValues.put( "values[lang]"         ,Utils.getLocale() );
        eventfinalValues.put( "values[model]"        ,"android" );
        eventfinalValues.put( "values[app_ver]"      ,"" );
        eventfinalValues.put( "values[manufacturer]" ,Utils.getManufacturer() );
        eventfinalValues.put( "values[unite_ver]"    ,"2.0" );
        eventfinalValues.put( "values[udid]"         ,Utils.getUDID( activity ) );
        sendCustomEvent( "", eventfinalValues );
        
    }
    
    /**
     * Stays null until a dictionary send's response carries a Set-Cookie header.
     */
    public static String getSessionId() { 
        return strSession; 
    }
    
    /*
     * Internal Functions
     */
    public final static int               DICTIONARY_EVENT                        = 0;
    /**
     * saveQueue writes these codes into the database, so changing them changes how stored events
     * are tagged.
     */
    public final static int               STRING_EVENT                            = 1;
    static class UniteEvent {

        private     Object[] Values;
        public      int      Type;
        
        public UniteEvent( int type, Object[] values ) {
            Type = type;
            Values = values;
        }


        /**
         * Sends the name and value as the query parameters a and b on the string-event URL, URL-encoded
         * unless the connection encrypts them. Returns the connection's error code.
         */
        private static int sendEvent( String strEvent , String data )
        {
            httpWebConn.addUniteInitHeader();
            boolean bRaw = httpWebConn.isEncrypted();
            String url = EVENT_SERVER_URL_FULL + "?a="+( bRaw ? strEvent : Uri.encode( strEvent ) )+"&b="+( bRaw ? data : Uri.encode( data ) );
            httpWebConn.sendRequest( url );
            httpWebConn.waitForServerResponse();
            return httpWebConn.getError();
        }
        /**
         * Each call sets encryption with the game key and id, then posts the parallel arrays to
         * the ServerEvents module's URL. It reads the response headers for the session cookie,
         * which the string path never does.
         */
        private static int sendEvent( String strEvent ,@SuppressWarnings("SameParameterValue") String[] keyStr ,String[] valueStr )
        {
            httpWebConn.enableEncryption       ( true  );
            httpWebConn.setEncryptionKey       ( NuCore.getGameKey() );
            httpWebConn.setProtocolProperties  ( NuCore.getGameId()  + "" );

            httpWebConn.addUniteInitHeader();

            String module = NuCore.getSdrKeyForModuleId( Config.eNuModule.ServerEvents );
            httpWebConn.sendRequest( NuCore.Servers.getServerUrl( module ) , keyStr, valueStr );
            httpWebConn.waitForServerResponse();
            processHeaders( httpWebConn.getResponseHeaders() );
            return httpWebConn.getError();
        }
        /**
         * Returns 0 for any other type, which the service thread handles like a failed send.
         */
        final int sendEvent()
        {
            int eventSendResult = 0;
            if( Type == STRING_EVENT ) {
                eventSendResult = sendEvent( (String)Values[0] ,(String)Values[1]    );
            } else if ( Type == DICTIONARY_EVENT  ) {
                eventSendResult = sendEvent( (String)Values[0] ,(String[])Values[1] ,(String[])Values[2] );
            }
            return eventSendResult;
        }
    }
}
