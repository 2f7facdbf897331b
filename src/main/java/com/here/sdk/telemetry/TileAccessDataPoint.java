package com.here.sdk.telemetry;

import java.util.Map;

/**
 * A class for TileAccess DataPoint.
 */
public final class TileAccessDataPoint {

    /**
     * DataPoint start timeUnixNano.
     */
    public long startTimeUnixNano;

    /**
     * DataPoint end timeUnixNano.
     */
    public long timeUnixNano;

    /**
     * DataPoint count.
     */
    public long count;

    /**
     * DataPoint attributes.
     */
    public Map<String, String> attributes;

    /**
     * Create a default instance of TileAccessDataPoint.
     *
     * @param startTimeUnixNano TileAccessDataPoint start timeUnixNano.
     * @param timeUnixNano TileAccessDataPoint end timeUnixNano.
     * @param count TileAccessDataPoint count.
     * @param attributes TileAccessDataPoint attributes.
     */
    public TileAccessDataPoint(long startTimeUnixNano,
                               long timeUnixNano,
                               long count,
                               Map<String, String> attributes) {
        // No checks: a negative count, a start after the end, or null attributes are kept as
        // given.
        this.startTimeUnixNano = startTimeUnixNano;
        this.timeUnixNano = timeUnixNano;
        this.count = count;
        // The map is stored by reference, not copied, so later changes to it show through.
        this.attributes = attributes;
    }
}
