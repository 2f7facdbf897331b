package com.here.sdk.sensorfeedback;

import java.util.List;

/**
 * Data fields of the construction site report.
 */
public final class ConstructionSiteReportData {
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
     * Domain data based on actual hypothesis of current construction site position
     * This is the Online version of the same fields with addition of if the site exists or not.
     */
    public boolean exists;
    /**
     * The ID of the incident to update.
     */
    public String incidentId;
    /**
     * The ID of the original incident this report is built upon.
     */
    public String originalIncidentId;
    /**
     * Trace of other GeoRefs which contribute to construction site report
     */
    public List<ReportedPosition> positions;
    /**
     * Trace of other GeoRefs which contribute to construction site report (as map matched positions)
     */
    public List<ReportedMapMatchedPosition> mapMatchedPositions;

    /**
     * The constructor sets only position, imageIds, exists and the two position traces. Every
     * other field starts null and is filled by assigning the public field.
     */
    public ConstructionSiteReportData(ReportedPosition position, List<String> imageIds, boolean exists,
            List<ReportedPosition> positions, List<ReportedMapMatchedPosition> mapMatchedPositions) {
        this.position = position;
        this.mapMatchedPosition = null;
        this.positionContext = null;
        this.anExtension = null;
        this.imageIds = imageIds;
        this.campaignId = null;
        this.reportInitiator = null;
        // exists carries whether the site is present, so false is a report value and not a
        // default.
        this.exists = exists;
        this.incidentId = null;
        this.originalIncidentId = null;
        // The lists are stored by reference and not copied, so later changes to them by the caller
        // show in this object.
        this.positions = positions;
        this.mapMatchedPositions = mapMatchedPositions;
    }
}
