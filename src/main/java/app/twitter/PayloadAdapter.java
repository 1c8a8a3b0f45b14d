/*
 * Lets signpost sign a request whose put/post body is a string, by exposing that body as the
 * message payload, and carries an ApiResponse alongside the connection.
 */
package app.twitter;

import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.net.HttpURLConnection;

import oauth.signpost.basic.HttpURLConnectionRequestAdapter;

/**
* HttpRequest wrapper to enable a put/post payload to be signed.
*/
class PayloadAdapter extends HttpURLConnectionRequestAdapter {
   private final String payload;
   final ApiResponse response;

   PayloadAdapter(
      ApiResponse response, HttpURLConnection cnn, String payload )
   {
      super( cnn );
      this.response = response;
      this.payload  = payload;
   }

   @Override
   public InputStream getMessagePayload() {
      // Each call builds a new stream over the same string, so the payload can be read more than
      // once.
      return new StringBufferInputStream( payload );
   }   
}
