/*
 * Checks the app.twitter package: parsing a place from JSON, rate-limit values and resource names,
 * a descending sort, and an OAuth-signed POST. The helper field reads private fields by
 * reflection, so the tests can see parsed state that has no getter.
 */
package app.twitter;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.json.JsonObject;
import com.geo.model.BoundingBox;

import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpRequest;
import oauth.signpost.signature.AuthorizationHeaderSigningStrategy;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Plain JUnit: app.twitter uses no Android class. */
public class TwitterTest {
   /**
    * getDeclaredField looks only at the object's own class, so a field declared in a superclass
    * throws NoSuchFieldException.
    */
   private static Object field( Object o, String name ) throws Exception {
      Field f = o.getClass().getDeclaredField( name );
      f.setAccessible( true );
      return f.get( o );
   }

   @Test
   public void placeIsParsedWithItsBoundingBoxAndParent() throws Exception {
      Place place = new Place( new JsonObject( "{\"id\":\"df51\",\"place_type\":\"city\",\"full_name\":\"Presidio, San Francisco\","
         + "\"contained_within\":[{\"id\":\"5a11\",\"full_name\":\"San Francisco, CA\"}],\"bounding_box\":{\"type\":\"Polygon\","
         + "\"coordinates\":[[[-122.5,37.7],[-122.3,37.71],[-122.31,37.8],[-122.5,37.8]]]}}" ) );
      // The expected corners are the extremes of the four points. Latitudes run from 37.7 to 37.8
      // and longitudes from -122.5 to -122.3, so north-east is (37.8, -122.3) and south-west is
      // (37.7, -122.5).
      BoundingBox box = ( BoundingBox ) field( place, "boundingBox" );
      assertEquals( "Presidio, San Francisco", place.toString() );
      assertEquals( "San Francisco, CA", field( place, "containedWithin" ).toString() );
      assertEquals( 37.8, box.northEast.latitude, 0 );
      assertEquals( -122.3, box.northEast.longitude, 0 );
      assertEquals( 37.7, box.southWest.latitude, 0 );
      assertEquals( -122.5, box.southWest.longitude, 0 );
   }

   @Test
   public void rateLimitGivesRemainingResetTimeAndResource() {
      // The reset value is in seconds, and the Date it yields is that count times 1000
      // milliseconds. That moment has already passed, so the limit counts as expired.
      RateLimit limit = new RateLimit( "/statuses/home_timeline", "14", "1318622958" );
      assertEquals( 14, limit.getRemaining() );
      assertEquals( new Date( 1318622958000L ), limit.getResetTime() );
      assertTrue( limit.isExpired() );
      // The resource is the path after the version segment, with ".json" and the query removed.
      assertEquals( "/statuses/home_timeline", RateLimit.parseResource( "https://api.twitter.com/1.1/statuses/home_timeline.json?c=d" ) );
   }

   @Test
   public void itemsSortDescending() {
      List<SortableItem> items = new ArrayList<SortableItem>();
      // The keys go in out of order so that the sort, not the insertion order, produces 10, 7, 3.
      for( int key : new int[] { 3, 10, 7 } ) {
         SortableItem item = new SortableItem();
         item.sortKey = key;
         items.add( item );
      }
      Collections.sort( items, new DescendingComparator() );
      assertEquals( Arrays.asList( 10, 7, 3 ), Arrays.asList( items.get( 0 ).sortKey, items.get( 1 ).sortKey, items.get( 2 ).sortKey ) );
   }

   @Test
   public void postIsSignedWithItsPayload() throws Exception {
      // the worked example of the OAuth 1.0a HMAC-SHA1 signature (fixed nonce and timestamp)
      SignedConsumer consumer = new SignedConsumer( "xvz1evFS4wEEPTGEFPHBog", "kAzPIfP79Ty20p7aeg5IA8N2EOpkZ0VliBBeS8T7aCc" );
      consumer.setTokenWithSecret( "379629081-TrCcUDmFiGpMDrEGElAFRpVFFO2IwXVlP3tqZFKd", "LsukesMgRwP8rfpOu3erTl4C94tRXMEQjU6YOh0gV" );
      // A fixed nonce and timestamp make the signature identical on every run.
      HttpParameters fixed = new HttpParameters();
      fixed.put( "oauth_nonce", "kYjzVBB8Y0ZFabxSWbWovY3uYSQ2pTgmZeNu2VS4cg" );
      fixed.put( "oauth_timestamp", "1318622958" );
      consumer.setAdditionalParameters( fixed );
      // A one-element array lets the anonymous strategy pass the written header back out, since an
      // anonymous class cannot assign a local variable.
      final String[] header = new String[1];
      consumer.setSigningStrategy( new AuthorizationHeaderSigningStrategy() {
         @Override
         public String writeSignature( String signature, HttpRequest request, HttpParameters params ) {
            return header[0] = super.writeSignature( signature, request, params );
         }
      } );
      // openConnection does not connect, so nothing goes over the network here. The connection
      // only carries the method, url and headers used for signing.
      HttpURLConnection cnn = ( HttpURLConnection ) new URL( "https://api.twitter.com/1.1/statuses/update.json?include_entities=true" ).openConnection();
      cnn.setRequestMethod( "POST" );
      cnn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );

      // With a form-encoded content type, the body's parameters enter the signed string, so the
      // expected signature matches only if the payload is signed too.
      consumer.sign( new PayloadAdapter( null, cnn, "status=Hello%20Ladies%20%2b%20Gentlemen%2c%20a%20signed%20OAuth%20request%21" ) );
      assertTrue( header[0], header[0].contains( "oauth_signature=\"hCtSmYh%2BiHYCEqBWrE7C7hYmtUk%3D\"" ) );
   }

   @Test
   public void placeFallsBackToWoeidAndNameAndResourcesKeepTwoComponents() throws Exception {
      // Without id or full_name, the place takes its id from woeid as a string and its full name
      // from name. An empty contained_within and a missing bounding_box both leave null.
      Place place = new Place( new JsonObject( "{\"woeid\":2487956,\"name\":\"San Francisco\",\"contained_within\":[]}" ) );
      assertEquals( "2487956", field( place, "id" ) );
      assertEquals( "San Francisco", place.getFullName() );
      assertNull( field( place, "containedWithin" ) );
      assertNull( field( place, "boundingBox" ) );
      assertEquals( "/help", RateLimit.parseResource( "https://api.twitter.com/1.1/help.json" ) );
      // Only the first two path components are kept, and the example.com url gives null.
      assertEquals( "/a/b", RateLimit.parseResource( "https://api.twitter.com/1.1/a/b/c.json" ) );
      assertNull( RateLimit.parseResource( "https://example.com/1.1/a.json" ) );
   }
}
