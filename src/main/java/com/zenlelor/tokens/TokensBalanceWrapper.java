/*
 * Sends wallet requests to the tokens server for native code. JTokensBalanceDoRequest maps a
 * request type to a signed query: read the balance, claim the gift offer, or report tokens spent
 * offline, with the count taken from native code. It prefixes the native server address and issues
 * a GET on a background thread. The body comes back through nativeProcessResponse, or
 * nativeRequestFailed signals a failure. onCreate must run before any request so the package name
 * can be read.
 */
package com.zenlelor.tokens;

import android.util.Log;

import com.zenlelor.namcoworks.BuildConfig;
import com.zenlelor.namcoworks.main;
import com.zenlelor.namcoworks.mainRenderer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TokensBalanceWrapper 
{
   private static main m_pMainObject = null;
   
   /**
    * Request type codes passed in from native code; only 1 to 6 build a query.
    */
   private final static int Balance_Request_Unknown = 0;
   private final static int Balance_Request_Gifting = 1;
   private final static int Balance_Request_Get_Balance = 2;
   private final static int Balance_Request_Get_Balance_Feedback = 3;
   private final static int Balance_Request_Token_Used = 4;
   private final static int Balance_Request_Token_Used_Wait = 5;
   private final static int Balance_Request_Send_Offline_Tokens = 6;
   
   private final static int Balance_Action_Debug = 7;
   
   private final static int NW_REQUEST_TIMEOUT = 15000; //15 seconds
   
   private final static String APP_ID_TYPE = "2";
   /**
    * Offer ids sent with the gifting and token-use requests.
    */
   private final static int GIFTING_ID = 86;
   private final static int USETOKEN_ID = 85;
   private final static String SALT = "<SIGNING_SALT>";
   
   // Methods from native C++ code(s)
   public static native void nativeProcessResponse( String message );
   public static native String nativeGetTokensServerAddress();
   public static native int nativeGetOfflineTokensUsed();
   public static native void nativeRequestFailed();
   
   public static void onCreate( main aThis )
   {
	   m_pMainObject = aThis;
   }
   
   
   /**
    * Produces the same lowercase 32-digit hex digest as ReceiptVerifyWrapper.md5.
    */
   public static final String md5( final String s ) 
   {
           final String MD5 = "MD5";
      try 
      {
           // Create MD5 Hash
           MessageDigest digest = MessageDigest.getInstance( MD5 );
           digest.update( s.getBytes() );
           byte messageDigest[] = digest.digest();

           // Create Hex String
           StringBuffer hexString = new StringBuffer();
           for ( int i = 0; i < messageDigest.length; i++ ) 
           {
                   String str = Integer.toHexString( 0xFF & messageDigest[ i ] );
              while ( str.length() < 2 )
                  str = "0" + str;
              
              hexString.append( str );
           }
           
           return hexString.toString();

     } 
     catch ( NoSuchAlgorithmException e ) 
     {
           e.printStackTrace();
     }
     
     return "";
    }
   
   
   public static void onDestroy()
   {
	   // drop the reference to the main object
	   m_pMainObject = null;
   }
   
   
   /**
    * Reports false whatever the launch history.
    */
   static public boolean JCheckAppLaunchedFirstTime()
   {
	   return false;
    }
   
   
   public static void JTokensBalanceDoRequest( final int nRequestType )
   {
	   String appId = m_pMainObject.getApplicationContext().getPackageName();
	   if( BuildConfig.m_AppID_ForTokenServer.length() > 0 && BuildConfig.m_bEnableIAPTokensDebug )
	   {
		   //for debug purposes use different server id, that will be in config
		   appId = BuildConfig.m_AppID_ForTokenServer;
	   }
	   
		String udid = mainRenderer.GetUDID();
		
		String urlString = "";
		
		// Each signature hashes the query's values in their query order, followed by SALT. For
		// example, a balance request signs appId + "2" + udid + "1" + SALT.
		switch( nRequestType )
		{
		case Balance_Request_Get_Balance:
		// Both balance types send the identical request.
		case Balance_Request_Get_Balance_Feedback:
		{
			urlString  = "requestWallet.php?app_id=" 
					+ appId
					+ "&app_id_type=" 
					+ APP_ID_TYPE
					+ "&ext_user_id="
					+ udid
					+ "&ext_user_id_type=1&sig=" + 
					md5( appId + APP_ID_TYPE + udid  + "1" + SALT );
			break;
		}
		case Balance_Request_Gifting:
		{
			urlString  = "processOffer.php?app_id=" 
					+ appId
					+ "&app_id_type=" 
					+ APP_ID_TYPE
					+ "&ext_user_id="
					+ udid
					+ "&ext_user_id_type=1&offer_id="
					+ String.valueOf( GIFTING_ID ) 
					+ "&sig=" + 
					md5( appId + APP_ID_TYPE + udid  + "1" + 
							String.valueOf( GIFTING_ID ) + 
							SALT );
			break;
		}
		case Balance_Request_Token_Used:
		case Balance_Request_Token_Used_Wait:
		// The three token-use types send the same request. The amount is the offline token count
		// that native code reports at this moment, and it is part of the signature too.
		case Balance_Request_Send_Offline_Tokens:
		{
			int nOfflineTokensUsed = nativeGetOfflineTokensUsed();
			urlString  = "processOffer.php?app_id=" 
					+ appId
					+ "&app_id_type=" 
					+ APP_ID_TYPE
					+ "&ext_user_id="
					+ udid
					+ "&ext_user_id_type=1&offer_id=" +
					USETOKEN_ID + "&amount=" + String.valueOf( nOfflineTokensUsed ) + "&sig=" + 
					md5( appId + APP_ID_TYPE + udid  + "1" + 
							String.valueOf( USETOKEN_ID ) + 
							String.valueOf( nOfflineTokensUsed ) + 
							SALT );
			break;
		}
		// Unknown, debug and any other type leave the path empty, so the GET goes to the bare
		// server address.
		default: break;
		}
		urlString = nativeGetTokensServerAddress() + urlString;
		if( BuildConfig.m_bEnableIAPTokensDebug )
		{
			Log.i( "TokensBalanceWrapper", "JTokensBalanceDoRequest  urlString " + urlString );
		}

		final String sRequestUrl = urlString;

    // As in ReceiptVerifyWrapper, the request runs on a new thread, and every outcome is reported
    // through native callbacks from that thread.
    new Thread() 
    {
      
      public void run() 
      {
         HttpURLConnection urlConnection = null;
         
         InputStream in;
         
         try 
         {
            final URL url = new URL( sRequestUrl );
            urlConnection = ( HttpURLConnection )url.openConnection();
            urlConnection.setRequestMethod( "GET" );
            urlConnection.setConnectTimeout( NW_REQUEST_TIMEOUT );
            urlConnection.connect();
            
            // Non-200 responses, connect failures and read errors all end in nativeRequestFailed
            // with no detail.
            if ( urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK )
            {
                nativeRequestFailed();
                return;
            }
            
            in = urlConnection.getInputStream();

         } 
         catch ( final Exception e ) 
         {
            nativeRequestFailed();
            return;
         } 
         
         final StringBuffer responseBuffer = new StringBuffer();
         
         try 
         {
            final BufferedReader r = new BufferedReader( new InputStreamReader( in ) );
            
            String line = null;  
            
            // Lines are joined without newlines before the body is passed to native code.
            while (  ( line = r.readLine() ) != null  ) 
            {
               responseBuffer.append( line );
              
            }
            
         } 
         catch ( final Exception e ) 
         {
            nativeRequestFailed();
            return;
         } 
         
         nativeProcessResponse( responseBuffer.toString() );
      }
     
   }.start();
   }

   
}
