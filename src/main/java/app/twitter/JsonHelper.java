package app.twitter;

import java.util.Date;

import app.json.JsonObject;

/**
* Reading helpers for API values.
*/
final class JsonHelper {
   /** The value of key as a string, or null when absent. */
   static String optString( String key, JsonObject obj ) {
      // A JSON null also comes back from opt as null, so it reads as absent.
      Object value = obj.opt( key );
      return ( value == null ) ? null : value.toString();
   }

   /** A reset time as the API gives it: seconds since the epoch. */
   static Date parseDate( String seconds ) {
      // Seconds to milliseconds: "1500" gives 1500000. Text that isn't a number throws
      // NumberFormatException.
      return new Date( Long.parseLong( seconds ) * 1000L );
   }
}
