/*
 * Map-matched position whose fields are all optional and all null after the no-argument
 * constructor; numeric fields are boxed so that null can mean not set.
 * ReportedTypesMapper.reportedMapMatchedPositionFrom produces this type, and the report data
 * classes and ConstructionSiteGap hold it.
 */
package com.here.sdk.mapfeedback;

public final class ReportedMapMatchedPosition {
  public ReportedPoint position;
  public Double confidence;
  public Double heading;
  public String segmentId;
  public Double offsetStart;
  public Double offsetEnd;
  public ReportedTravelDirection travelDirection;
  public Long tileId;
  public Integer functionalClass;
  public String countryCode;
  public String subdivisionCode;

  public ReportedMapMatchedPosition() {
    this.position = null;
    this.confidence = null;
    this.heading = null;
    this.segmentId = null;
    this.offsetStart = null;
    this.offsetEnd = null;
    this.travelDirection = null;
    this.tileId = null;
    this.functionalClass = null;
    this.countryCode = null;
    this.subdivisionCode = null;
  }
};
