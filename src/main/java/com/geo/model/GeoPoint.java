/*
 * An immutable latitude and longitude pair, serializable so it can travel inside BoundingBox.
 */
package com.geo.model;

import java.io.Serializable;

/** A point in degrees. */
public class GeoPoint implements Serializable {
    public final double latitude;
    public final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
