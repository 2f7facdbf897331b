/*
 * One sighting of a road-work object, passed in a list to GapDetector.constructionSiteObserved.
 * Unlike ConstructionSiteGap items, its type is a free-form String rather than RoadWorkObjectType,
 * and each field takes its matching constructor argument.
 */
package com.here.sdk.mapfeedback;

import com.here.sdk.core.GeoCoordinates;

public final class RoadWorkObject {
  public long id;
  public String objectType;
  public GeoCoordinates coordinates;
  public double headingDegrees;
  public double confidence;
  public long timestamp;

  public RoadWorkObject(
      long id,
      String objectType,
      GeoCoordinates coordinates,
      double headingDegrees,
      double confidence,
      long timestamp) {
    this.id = id;
    this.objectType = objectType;
    this.coordinates = coordinates;
    this.headingDegrees = headingDegrees;
    this.confidence = confidence;
    this.timestamp = timestamp;
  }
};
