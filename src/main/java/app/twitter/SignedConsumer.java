/*
 * Signpost consumer built from a consumer key and secret. When signing, it passes through requests
 * that are already HttpRequest wrappers, such as PayloadAdapter with its body, and wraps other
 * requests as plain HttpURLConnection adapters.
 */
package app.twitter;

import java.net.HttpURLConnection;

import oauth.signpost.AbstractOAuthConsumer;
import oauth.signpost.basic.HttpURLConnectionRequestAdapter;
import oauth.signpost.http.HttpRequest;

/**
* AbstractOAuthConsumer that wraps HttpURLConnection objects in
* oauth.signpost.basic.HttpURLConnectionRequestAdapter objects.
*/
class SignedConsumer extends AbstractOAuthConsumer {
   public SignedConsumer(String consumerKey, String consumerSecret) {
      super( consumerKey, consumerSecret );
   }

   @Override
   protected HttpRequest wrap(Object request) {
      // An argument that is neither an HttpRequest nor an HttpURLConnection fails the cast with a
      // ClassCastException.
      return ( request instanceof HttpRequest )
         ? ( HttpRequest ) request
         : new HttpURLConnectionRequestAdapter(
            ( HttpURLConnection ) request
         );
   }
}
