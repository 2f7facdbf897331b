/*
 * Wraps a required ReportedPoint with optional accuracy, source, heading and timestamp, all null
 * after construction. ReportedTypesMapper.reportedPositionFrom builds one from a Location, and
 * reportedLocalDateTimeFrom yields the timestamp type.
 */
package com.here.sdk.mapfeedback;

public final class ReportedPosition {
  public ReportedPoint position;
  public Double positionAccuracy;
  public Double positionAccuracyVertical;
  public ReportedPositionSource positionSource;
  public Double heading;
  public Double headingAccuracy;
  public ReportedLocalDateTime timestamp;

  public ReportedPosition(ReportedPoint position) {
    this.position = position;
    this.positionAccuracy = null;
    this.positionAccuracyVertical = null;
    this.positionSource = null;
    this.heading = null;
    this.headingAccuracy = null;
    this.timestamp = null;
  }
};
