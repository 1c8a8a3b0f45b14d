package app.twitter;

import java.util.Date;

/**
* Rate limit information as returned in the headers of each Twitter API message.
*/
public final class RateLimit {
   private String remaining, resetTime, endpoint;

   public RateLimit( String endpoint, String remaining, String resetTime ) {
      this.endpoint  = endpoint;
      this.remaining = remaining;
      this.resetTime = resetTime;
   }

   public int getRemaining() {
      // This throws NumberFormatException when the remaining header was absent or not numeric.
      return Integer.valueOf( remaining );
   }

   public Date getResetTime() {
      return JsonHelper.parseDate( resetTime );
   }

   public boolean isExpired() {
      // The limit counts as expired only once its reset time lies strictly in the past.
      return getResetTime().getTime() < System.currentTimeMillis();
   }

   @Override
   public String toString() {
      return remaining;
   }

   public static String parseResource( String uri ) {
      String fullBaseUri = "https://api.twitter.com/1.1";
      String res = null;

      // Only URIs under this base yield a resource; anything else, or one without ".json", returns
      // null.
      if( uri.startsWith( fullBaseUri ) ) {
         // URI is like https://api.twitter.com/1.1/statuses/home_timeline.json?c=d
         // and gives the resource /statuses/home_timeline; at most the first two
         // path components before ".json" are kept
         int idxP  = fullBaseUri.length();
         int idx   = uri.indexOf( ".json", idxP );

         if( idx != -1 ) {
            int idx2 = uri.indexOf( "/", idxP + 1 );

            if( ( idx2 == -1 ) || ( idx2 > idx ) ) {
               // only one URI component, i.e., res.json
               res = uri.substring( idxP, idx );
            }
            else {
               // Looking past the second slash tells a two-part resource apart from a deeper one
               // such as /a/b/c.json, which gives /a/b.
               idx2 = uri.indexOf( "/", idx2 + 1 );

               if( ( idx2 == -1 ) || ( idx2 > idx ) ) {
                  // only got 2 URI components, i.e., res/something.json
                  res = uri.substring( idxP, idx );
               }
               else {
                  // more components: keep the first two
                  res = uri.substring( idxP, idx2 );
               }
            }
         }
      }

      return res;
   }
}
