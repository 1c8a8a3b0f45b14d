/*
 * Builds a place from a JSON object and falls back from "id" to "woeid" and from "full_name" to
 * "name". It parses the enclosing place recursively from "contained_within", derives a bounding
 * box from the extremes of the "bounding_box" points, and keeps the "geometry" points as a list.
 */
package app.twitter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.json.JsonArray;
import app.json.JsonObject;
import com.geo.model.BoundingBox;
import com.geo.model.GeoPoint;

/**
* Place information.
*/
public class Place implements Serializable {
   private String id, placeType, fullName, countryCode, country;
   private Place containedWithin;
   private BoundingBox boundingBox;
   private List<GeoPoint> coordinates;

   public Place( JsonObject place ) {
      this.id = JsonHelper.optString( "id", place );
      if( this.id == null ) {
         this.id = JsonHelper.optString( "woeid", place );
      }

      this.placeType   = JsonHelper.optString( "place_type", place );
      this.fullName    = JsonHelper.optString( "full_name",  place );
      if( this.fullName == null ) {
         this.fullName = JsonHelper.optString( "name",  place );         
      }
      
      this.countryCode = JsonHelper.optString( "country_code", place );
      this.country     = JsonHelper.optString( "country", place );

      Object obj = place.opt( "contained_within" );

      if( obj instanceof JsonArray ) {
         JsonArray arr = ( JsonArray ) obj;

         // An empty contained_within array counts as absent; otherwise only its first element
         // becomes the parent place.
         obj = ( arr.length() == 0 ) ? null : arr.get( 0 );
      }

      if( obj != null ) {
         this.containedWithin = new Place( ( JsonObject ) obj );
      }

      obj = place.opt( "bounding_box" );

      if( obj instanceof JsonObject ) {
         List<GeoPoint> coords = parseCoordinates( ( JsonObject ) obj );
         // Each extreme starts at the opposite limit, so the first point replaces all four; points
         // (10,20) and (12,25) give north 12, south 10, east 25, west 20. With no points the box
         // stays inverted: north -90, south 90.
         double north = -90.0, east = -180.0, south = 90.0, west = 180.0;

         // find extremes of boundary
         for( GeoPoint coord : coords ) {
            north = Math.max( coord.latitude,  north );
            south = Math.min( coord.latitude,  south );
            east  = Math.max( coord.longitude, east  );
            west  = Math.min( coord.longitude, west  );
         }

         this.boundingBox = new BoundingBox(
            new GeoPoint( north, east  ),
            new GeoPoint( south, west  )
         );
      }

      obj = place.opt( "geometry" );

      if( obj instanceof JsonObject ) {
         this.coordinates = parseCoordinates( ( JsonObject ) obj );
      }
   }

   public String getFullName() {
      return fullName;
   }

   /** Reads the points of the first entry of "coordinates"; each point is [longitude, latitude]. */
   private List<GeoPoint> parseCoordinates( JsonObject geo ) {
      // Only the first nested array (index 0) of "coordinates" is read.
      JsonArray cds = geo.getJSONArray( "coordinates" ).getJSONArray( 0 );
      List<GeoPoint> points = new ArrayList<GeoPoint>();

      for( int i = 0, len = cds.length(); i < len; i++ ) {
          JsonArray point = cds.getJSONArray( i );

          // Each point is stored longitude first, so index 1 goes in as the latitude argument.
          points.add( new GeoPoint(
             point.getDouble( 1 ),
             point.getDouble( 0 )
          ));
      }

      return points;
   }
   
   @Override
   public String toString() {
      // Yields null when neither "full_name" nor "name" was present.
      return getFullName();
   }
}
