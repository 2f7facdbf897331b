package com.here.sdk.sensorfeedback;

/**
 * A georeferenced point by longitude, latitude coordinates and elevation.
 */
/**
 * @hide
 */
public final class ReportedPoint {
    /**
     * Longitude decimal degrees.
     */
    public double longitude;
    /**
     * Latitude decimal degrees.
     */
    public double latitude;
    /**
     * Elevation in meters.
     */
    public Double elevation;

    /**
     * Argument order is longitude first, then latitude. Elevation starts null.
     */
    public ReportedPoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.elevation = null;
    }
}
