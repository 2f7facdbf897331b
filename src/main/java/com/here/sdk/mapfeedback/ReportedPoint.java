/*
 * Longitude comes before latitude in the constructor, so ReportedPoint(13.4, 52.5) sets longitude
 * to 13.4; elevation starts null.
 */
package com.here.sdk.mapfeedback;

public final class ReportedPoint {
  public double longitude;
  public double latitude;
  public Double elevation;

  public ReportedPoint(double longitude, double latitude) {
    this.longitude = longitude;
    this.latitude = latitude;
    this.elevation = null;
  }
};
