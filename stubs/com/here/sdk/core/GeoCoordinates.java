// Stand-in for the vendor map SDK (not served): a position in degrees with an altitude in metres.
package com.here.sdk.core;

public final class GeoCoordinates {
    public final double latitude;
    public final double longitude;
    public final double altitude;

    public GeoCoordinates(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }
}
