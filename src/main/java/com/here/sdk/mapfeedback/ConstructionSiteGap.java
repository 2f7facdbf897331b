/*
 * Holds one construction-site gap of the type GapDetector.popConstructionSiteGap returns: ids, a
 * position and heading, the kinds of road-work objects involved, and the observations behind it.
 */
package com.here.sdk.mapfeedback;

import com.here.sdk.core.GeoCoordinates;

import java.util.List;

public final class ConstructionSiteGap {
  public enum RoadWorkObjectType {
    /**
     * Each int value equals the declaration index, so UNIDENTIFIED is 0 and RECTANGULAR_BARRIER is
     * 5.
     */
    UNIDENTIFIED(0),
    STRIP_STAND(1),
    DELINEATOR_BARRIER(2),
    OBJECT_TRAFFIC_CONE(3),
    CYLINDRICAL_BARREL(4),
    RECTANGULAR_BARRIER(5);

    public final int value;

    RoadWorkObjectType(int value) {
      this.value = value;
    }
  };
  public List<Long> ids;
  public GeoCoordinates coordinates;
  public double headingDegrees;
  public List<RoadWorkObjectType> items;
  public ReportedMapMatchedPosition mapMatchedPosition;
  public List<ConstructionSiteObservation> observedPositions;

  public ConstructionSiteGap(
      List<Long> ids,
      GeoCoordinates coordinates,
      double headingDegrees,
      List<RoadWorkObjectType> items,
      List<ConstructionSiteObservation> observedPositions) {
    this.ids = ids;
    this.coordinates = coordinates;
    this.headingDegrees = headingDegrees;
    this.items = items;
    // This is not a constructor parameter, so it starts null and must be assigned separately when
    // it is needed.
    this.mapMatchedPosition = null;
    this.observedPositions = observedPositions;
  }
};
