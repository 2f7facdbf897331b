/*
 * Gathers the content of a lane report before LanesReport converts it natively: device position,
 * images, per-lane details and observed positions. These five are the constructor's required
 * values; the rest start null, except the imageIds list. Unlike ConstructionSiteReportData, it has
 * laneDetails and no exists or incident ids.
 */
package com.here.sdk.mapfeedback;

import java.util.ArrayList;
import java.util.List;

public final class LanesReportData {
  public String anExtension;
  public String campaignId;
  /**
   * Initialised to an empty ArrayList, so it is not null right after construction, unlike
   * anExtension or campaignId.
   */
  @Deprecated
  public List<String> imageIds;
  public List<ReportedImage> images;
  public List<ReportedLaneDetails> laneDetails;
  public ReportedPosition devicePosition;
  public ReportedMapMatchedPosition deviceMapMatchedPosition;
  public ReportedPositionContext devicePositionContext;
  public ReportedReportInitiator reportInitiator;
  public List<ReportedPosition> positions;
  public List<ReportedMapMatchedPosition> mapMatchedPositions;

  public LanesReportData(
      ReportedPosition devicePosition,
      List<ReportedImage> images,
      List<ReportedLaneDetails> laneDetails,
      List<ReportedPosition> positions,
      List<ReportedMapMatchedPosition> mapMatchedPositions) {
    this.anExtension = null;
    this.campaignId = null;
    this.imageIds = new ArrayList<String>();
    this.images = images;
    this.laneDetails = laneDetails;
    this.devicePosition = devicePosition;
    this.deviceMapMatchedPosition = null;
    this.devicePositionContext = null;
    this.reportInitiator = null;
    this.positions = positions;
    this.mapMatchedPositions = mapMatchedPositions;
  }
};
