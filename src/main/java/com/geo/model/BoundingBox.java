package com.geo.model;

import java.io.Serializable;

/** A box given by its north-east and south-west corners. */
public class BoundingBox implements Serializable {
    /**
     * Corners are stored as given. Nothing checks that northEast lies north-east of southWest.
     */
    public final GeoPoint northEast;
    public final GeoPoint southWest;

    public BoundingBox(GeoPoint northEast, GeoPoint southWest) {
        this.northEast = northEast;
        this.southWest = southWest;
    }
}
