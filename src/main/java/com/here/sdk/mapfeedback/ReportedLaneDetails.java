/*
 * Describes one lane for LanesReportData.laneDetails: a required int id and a list of
 * ReportedLaneType. leftLaneId, rightLaneId and travelDirection are optional and start null.
 */
package com.here.sdk.mapfeedback;

import java.util.List;

public final class ReportedLaneDetails {
  public int id;
  public Integer leftLaneId;
  public Integer rightLaneId;
  public ReportedTravelDirection travelDirection;
  public List<ReportedLaneType> laneTypes;

  public ReportedLaneDetails(int id, List<ReportedLaneType> laneTypes) {
    this.id = id;
    this.leftLaneId = null;
    this.rightLaneId = null;
    this.travelDirection = null;
    this.laneTypes = laneTypes;
  }
};
