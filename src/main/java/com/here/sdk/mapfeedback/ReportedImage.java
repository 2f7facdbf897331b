/*
 * Describes one image attached to a report. Only id is required; every other field is boxed or an
 * object, so it can stay null, as the constructor leaves it.
 */
package com.here.sdk.mapfeedback;

public final class ReportedImage {
  public String id;
  public ReportedNormalizedBoundingBox detectionBoundingBox;
  public Double classificationConfidence;
  public ReportedLocalDateTime timestamp;
  public ReportedPosition position;
  public Double heading;

  public ReportedImage(String id) {
    this.id = id;
    this.detectionBoundingBox = null;
    this.classificationConfidence = null;
    this.timestamp = null;
    this.position = null;
    this.heading = null;
  }
};
