/*
 * Describes a detected sign with its position, heading, shape, variability, role, classification,
 * size, text, OEM details and map-matched position. The no-argument constructor leaves every field
 * null, and numeric fields are boxed so that an unset value stays distinct from zero.
 */
package com.here.sdk.mapfeedback;

public final class ReportedSign {
  public ReportedPoint position;
  public Double positionAccuracy;
  public Double positionAccuracyVertical;
  public Double heading;
  public Double headingConfidence;
  public ReportedSignShape shape;
  public ReportedSignVariability variability;
  public ReportedSignRole role;
  public String classification;
  public Double classificationConfidence;
  public Double width;
  public Double height;
  public Double widthVariance;
  public Double heightVariance;
  public String text;
  public ReportedSignOemDetails oemDetails;
  /**
   * Same type that ReportedTypesMapper.reportedMapMatchedPositionFrom returns, so its result can
   * be assigned here directly.
   */
  public ReportedMapMatchedPosition mapMatchedPosition;

  public ReportedSign() {
    this.position = null;
    this.positionAccuracy = null;
    this.positionAccuracyVertical = null;
    this.heading = null;
    this.headingConfidence = null;
    this.shape = null;
    this.variability = null;
    this.role = null;
    this.classification = null;
    this.classificationConfidence = null;
    this.width = null;
    this.height = null;
    this.widthVariance = null;
    this.heightVariance = null;
    this.text = null;
    this.oemDetails = null;
    this.mapMatchedPosition = null;
  }
};
