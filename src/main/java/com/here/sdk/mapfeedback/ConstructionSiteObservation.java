/*
 * One timestamped sighting, a position plus heading, of the kind ConstructionSiteGap keeps in
 * observedPositions; each field takes the constructor argument of the same role.
 */
package com.here.sdk.mapfeedback;

import com.here.sdk.core.GeoCoordinates;

public final class ConstructionSiteObservation {
  public GeoCoordinates coordinates;
  public double headingDegrees;
  public long timestamp;

  public ConstructionSiteObservation(
      GeoCoordinates coordinates, double headingDegrees, long timestamp) {
    this.coordinates = coordinates;
    this.headingDegrees = headingDegrees;
    this.timestamp = timestamp;
  }
};
