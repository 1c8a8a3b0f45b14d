/*
 * Verifies a store purchase with the tokens server on behalf of native code.
 * JReceiptVerifyDoRequest takes a query string from native code and pulls out offer_id, receipt
 * and the optional amount. It replaces the receipt with its SHA-256 hex, signs the fields with an
 * MD5 over them plus SALT, and sends a GET to processOffer.php on a background thread. The outcome
 * goes back through nativeProcessResponse or nativeRequestFailed on that thread. onCreate must run
 * first so the package name can be read, and onDestroy clears it.
 */
package com.zenlelor.tokens;

import android.util.Log;

import com.zenlelor.namcoworks.BuildConfig;
import com.zenlelor.namcoworks.main;
import com.zenlelor.namcoworks.mainRenderer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ReceiptVerifyWrapper 
{
   private static main m_pMainObject = null;
   
   /**
    * Default app_id_type; the store offer is sent with 6 instead.
    */
   private final static String APP_ID_TYPE = "2";
   private final static String SANDBOX = "false";
   private final static String SALT = "<SIGNING_SALT>";
   /**
    * Used only as the connect timeout, in milliseconds.
    */
   private final static int NW_REQUEST_TIMEOUT = 15000; //15 seconds
   
   // Methods from native C++ code(s)
   public static native void nativeProcessResponse( String message );
   public static native void nativeRequestFailed();
   public static native void nativeGiveReward( int offerId );
   
   public static void onCreate( main aThis )
   {
       m_pMainObject = aThis;
   }
   
   
   /**
    * Returns the lowercase hex MD5 of s in the platform default encoding, always 32 characters.
    * Each byte is zero-padded, so 0x0A gives "0a". An empty string comes back only if MD5 is
    * unavailable.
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

   
   public static void JReceiptVerifyDoRequest( String sRequest, final int nStoreOfferId )
   {
	   // The package name is the app id unless IAP-token debugging is on and a debug override id
	   // is configured.
	   String appId = m_pMainObject.getApplicationContext().getPackageName();
	   if( BuildConfig.m_AppID_ForTokenServer.length() > 0 && BuildConfig.m_bEnableIAPTokensDebug )
	   {
		    //for debug purposes use different server id, that will be in config
		   appId = BuildConfig.m_AppID_ForTokenServer;
	   }
	   
	    //find out request type
	    int nIndex = -1;
	    int nStartIndex = -1;
	    int nEndIndex = -1;
		String udid = mainRenderer.GetUDID();
		int nOffer_id = 0;
		int nAmount = 0;
		String appIdType = APP_ID_TYPE;
		String sReceiptData = null;
		
		//get offer id
		nIndex = sRequest.indexOf( "offer_id" );
		// sRequest is expected to look like "offer_id=12&receipt=XYZ" or
		// "offer_id=12&receipt=XYZ&amount=5", with the offer_id value ending at an '&'.
		nStartIndex = sRequest.indexOf( '=', nIndex );
		nEndIndex = sRequest.indexOf( '&', nIndex );
		nOffer_id = Integer.valueOf( sRequest.substring( nStartIndex + 1, nEndIndex ) );
		//get receipt data
		nIndex = sRequest.indexOf( "receipt" );
	    nStartIndex = sRequest.indexOf( '=', nIndex );
	    nEndIndex = sRequest.indexOf( '&', nIndex );
	    // With no '&' after receipt, the receipt runs to the end and the amount stays 0. For
	    // example, "offer_id=12&receipt=XYZ&amount=5" gives receipt "XYZ" and amount 5, read from
	    // after "amount=" to the end.
	    if ( nEndIndex == -1 )
	    {
	    	// there's no amount, so receipt values goes to the end of the request
	    	sReceiptData = sRequest.substring( nStartIndex + 1 );
	    }
		else
		{
			// contains amount
			sReceiptData = sRequest.substring( nStartIndex + 1, nEndIndex );
			//getAmount
			nIndex = sRequest.indexOf( "amount" );
			nStartIndex = sRequest.indexOf( '=', nIndex );
			nAmount = Integer.valueOf( sRequest.substring( nStartIndex + 1) );
		}
		byte [] hash = null;
		String hashresult = null;
		if ( sReceiptData != null && sReceiptData.length() > 0 )
		{
			//hash it using SHA-256
			hash = getHash( sReceiptData );
			hashresult = bin2hex( hash );
			if( hashresult != null )
			{			
				// Every occurrence of the raw receipt text in the request is replaced by its hash,
				// so both the URL and the signature carry the hash rather than the receipt.
				sRequest = sRequest.replace( sReceiptData, hashresult );
				sReceiptData = hashresult;
			}
		}
		if( nOffer_id == nStoreOfferId )
		{
			// The offer id that native code names as the store offer is sent with app_id_type 6,
			// and all others with 2.
			appIdType = String.valueOf( 6 );
		}
		String urlString = "";
		// An amount of 0, whether absent or given as 0, is left out of the signature. The signed
		// string is app id, app_id_type, udid, "1", offer id, hashed receipt, amount if any,
		// sandbox flag and SALT, in that order, so changing any field or the order changes every
		// sig.
		if ( nAmount == 0 )
		{
			urlString  = "processOffer.php?app_id=" 
					+ appId
					+ "&app_id_type="
					+ appIdType
					+ "&ext_user_id="
					+ udid
					+ "&ext_user_id_type=1&"
					+ sRequest
					+ "&sandbox=" + SANDBOX + "&sig=" + 
					md5( appId + appIdType + udid  + "1" + 
							String.valueOf( nOffer_id ) + 
							sReceiptData + SANDBOX + SALT );
		}
		else
		{
			urlString  = "processOffer.php?app_id=" 
					+ appId
					+ "&app_id_type="
					+ appIdType
					+ "&ext_user_id="
					+ udid
					+ "&ext_user_id_type=1&"
					+ sRequest
					+ "&sandbox=" + SANDBOX + "&sig=" + 
					md5( appId + appIdType + udid  + "1" + 
							String.valueOf( nOffer_id ) + 
							sReceiptData + String.valueOf( nAmount ) + 
							SANDBOX + SALT );
		}
		// The server address comes from native code through TokensBalanceWrapper, so both wrappers
		// send to the same host.
		urlString = TokensBalanceWrapper.nativeGetTokensServerAddress() + urlString;
		if( BuildConfig.m_bEnableIAPTokensDebug )
		{
			Log.i( "ReceiptVerifyWrapper", "JReceiptVerifyDoRequest  urlString  " + urlString );
		}

		final String sRequestUrl = urlString;

    // The network call runs off the calling thread, and the native callbacks are invoked from this
    // new thread.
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
            
            // A status other than 200, a failed connect or any exception calls nativeRequestFailed
            // and stops.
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
            
            // Lines are joined without separators, so a multi-line body reaches native code as a
            // single line.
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

   /**
    * Returns the 32-byte SHA-256 of s in the platform default encoding.
    */
   private static byte[] getHash( String s )
   {
	   MessageDigest digest = null;
	   try 
	   {
		   digest = MessageDigest.getInstance("SHA-256");
	   } 
	   catch (NoSuchAlgorithmException e) 
	   {
		   e.printStackTrace();
	   }
	   digest.reset();
	   return  digest.digest( s.getBytes() );
   }
   private static String bin2hex( byte[] data )
   {
       // BigInteger with signum 1 reads the bytes as a positive number, and the width of twice the
       // length pads with leading zeros. So 32 bytes always give 64 uppercase hex digits, and a
       // leading 0x05 byte prints as "05".
       return String.format( "%0" + ( data.length * 2 ) + "X", new BigInteger( 1, data ) );
	}
   
}
