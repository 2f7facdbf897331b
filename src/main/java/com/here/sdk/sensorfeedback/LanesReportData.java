package com.here.sdk.sensorfeedback;

import java.util.List;

/**
 * Data fields of the lanes report.
 */
public final class LanesReportData {
    public ReportedPosition position;
    public ReportedMapMatchedPosition mapMatchedPosition;
    /**
     * Additional context to be send with a report.
     */
    public ReportedPositionContext positionContext;
    /**
     * Used to store additional debug information and logs in the extension.
     */
    public String anExtension;
    /**
     * All images for this incident. The first listed image will be used to represent the incident
     * on the map.
     */
    public List<String> imageIds;
    /**
     * Campaign originating the report
     */
    public String campaignId;
    /**
     * Additional field to check if the initiator of report triggered by user or not.
     */
    public ReportedReportInitiator reportInitiator;
    /**
     * Lane details
     */
    public List<ReportedLaneDetails> laneDetails;
    /**
     * Trace of other GeoRefs that could contribute to more accurate lanes
     */
    public List<ReportedPosition> positions;
    /**
     * Trace of other GeoRefs (as map matched positions) that could contribute to more accurate
     * lanes
     */
    public List<ReportedMapMatchedPosition> mapMatchedPositions;

    /**
     * The constructor sets position, imageIds, laneDetails and both position traces.
     * mapMatchedPosition, positionContext, anExtension, campaignId and reportInitiator start null.
     */
    public LanesReportData(ReportedPosition position,
                           List<String> imageIds,
                           List<ReportedLaneDetails> laneDetails,
                           List<ReportedPosition> positions,
                           List<ReportedMapMatchedPosition> mapMatchedPositions) {
        this.position = position;
        this.mapMatchedPosition = null;
        this.positionContext = null;
        this.anExtension = null;
        this.imageIds = imageIds;
        this.campaignId = null;
        this.reportInitiator = null;
        this.laneDetails = laneDetails;
        // The lists are kept by reference, so the caller should not reuse them for another report.
        this.positions = positions;
        this.mapMatchedPositions = mapMatchedPositions;
    }
}
