package com.here.sdk.sensorfeedback;

import com.here.sdk.core.GeoCoordinates;

import java.util.List;

// A speed limit gap.
public final class SpeedLimitGap {
    // Lists additional IDs that identify an incident. In this case only the IDs of the
    // mapdata::LinkMapData elements.
    public List<Long> ids;
    public GeoCoordinates coordinates;
    public double headingDegrees;
    /**
     * Both limits are plain ints here, while WrongSpeedLimitReportData holds them as nullable
     * Integer.
     */
    public int detectedSpeedLimit;
    public int expectedSpeedLimit;
    // The information to be reported about position of the gap.
    public ReportedMapMatchedPosition mapMatchedPosition;

    /**
     * mapMatchedPosition is not a parameter. It starts null and must be assigned afterwards when a
     * map-matched position is known.
     */
    public SpeedLimitGap(List<Long> ids, GeoCoordinates coordinates, double headingDegrees,
            int detectedSpeedLimit, int expectedSpeedLimit) {
        this.ids = ids;
        this.coordinates = coordinates;
        this.headingDegrees = headingDegrees;
        this.detectedSpeedLimit = detectedSpeedLimit;
        this.expectedSpeedLimit = expectedSpeedLimit;
        this.mapMatchedPosition = null;
    }
}
