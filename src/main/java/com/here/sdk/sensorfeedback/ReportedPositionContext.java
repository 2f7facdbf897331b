package com.here.sdk.sensorfeedback;

import java.util.List;

// Additional position data which can be added to a report
/**
 * @hide
 */
public final class ReportedPositionContext {

    // Trace of other GeoRefs which contribute to the report.
    public List<ReportedPosition> positions;
    // Trace of other GeoRefs which contribute to the report (as map matched positions).
    public List<ReportedMapMatchedPosition> mapMatchedPositions;

    /**
     * Both traces are stored as given, without copying or null checks.
     */
    public ReportedPositionContext(List<ReportedPosition> positions, List<ReportedMapMatchedPosition> mapMatchedPositions) {
        this.positions = positions;
        this.mapMatchedPositions = mapMatchedPositions;
    }
}
