/*
 * Collects the content of a construction-site report before ConstructionSiteReport passes it to
 * native code: device position, images, whether the site exists, and observed positions. The five
 * constructor arguments are the required values; every other field starts null, except imageIds.
 */
package com.here.sdk.mapfeedback;

import java.util.ArrayList;
import java.util.List;

public final class ConstructionSiteReportData {
  public String anExtension;
  public String campaignId;
  /**
   * Starts as an empty ArrayList rather than null, unlike the other optional fields, so it can be
   * added to without first being assigned.
   */
  @Deprecated
  public List<String> imageIds;
  public List<ReportedImage> images;
  public ReportedPosition devicePosition;
  public ReportedMapMatchedPosition deviceMapMatchedPosition;
  public ReportedPositionContext devicePositionContext;
  public boolean exists;
  public String incidentId;
  public ReportedReportInitiator reportInitiator;
  public List<ReportedPosition> positions;
  public List<ReportedMapMatchedPosition> mapMatchedPositions;
  public String originalIncidentId;

  public ConstructionSiteReportData(
      ReportedPosition devicePosition,
      List<ReportedImage> images,
      boolean exists,
      List<ReportedPosition> positions,
      List<ReportedMapMatchedPosition> mapMatchedPositions) {
    this.anExtension = null;
    this.campaignId = null;
    this.imageIds = new ArrayList<String>();
    this.images = images;
    this.devicePosition = devicePosition;
    this.deviceMapMatchedPosition = null;
    this.devicePositionContext = null;
    this.exists = exists;
    this.incidentId = null;
    this.reportInitiator = null;
    this.positions = positions;
    this.mapMatchedPositions = mapMatchedPositions;
    this.originalIncidentId = null;
  }
};
