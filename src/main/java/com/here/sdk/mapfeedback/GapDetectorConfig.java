/*
 * Plain holder for the detector settings passed to GapDetector.configure: camera focal lengths and
 * principal point as floats, plus thresholds for construction-site distance, minimum road-work
 * landmarks and the sign tracker.
 */
package com.here.sdk.mapfeedback;

public final class GapDetectorConfig {
  public float focalLengthX;
  public float focalLengthY;
  public float principalPointX;
  public float principalPointY;
  public double roadConstructionSiteDistanceThreshold;
  public long minRoadWorkLandmark;
  public long signTrackerInactiveThreshold;
  public double signTrackerDistanceEpsilon;

  /**
   * Arguments map one-to-one onto fields in declaration order, e.g. aMinRoadworkLandmark lands in
   * minRoadWorkLandmark; the fields stay public and mutable afterwards.
   */
  public GapDetectorConfig(
      float aFocalLengthX,
      float aFocalLengthY,
      float aPrincipalPointX,
      float aPrincipalPointY,
      double aRoadConstructionSiteDistanceThreshold,
      long aMinRoadworkLandmark,
      long aSignTrackerInactiveThreshold,
      double aSignTrackerDistanceEpsilon) {
    this.focalLengthX = aFocalLengthX;
    this.focalLengthY = aFocalLengthY;
    this.principalPointX = aPrincipalPointX;
    this.principalPointY = aPrincipalPointY;
    this.roadConstructionSiteDistanceThreshold = aRoadConstructionSiteDistanceThreshold;
    this.minRoadWorkLandmark = aMinRoadworkLandmark;
    this.signTrackerInactiveThreshold = aSignTrackerInactiveThreshold;
    this.signTrackerDistanceEpsilon = aSignTrackerDistanceEpsilon;
  }
};
