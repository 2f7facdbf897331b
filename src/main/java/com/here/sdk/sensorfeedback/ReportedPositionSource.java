package com.here.sdk.sensorfeedback;

/**
 * GeoRef sources to be used for a report
 */
/**
 * @hide
 */
public enum ReportedPositionSource {
    SOURCE_UNKNOWN(0),
    CELLULAR(1),
    GNSS(2),
    HD_GNSS(3),
    /**
     * A filtered GNSS,  meaning position is taken from a sensor and filtered with odometry
     */
    FILTERED_GNSS(4),
    /**
     * A filtered GNSS, with an invalid longitudinal position due to map matching
     */
    MAP_MATCHED_GNSS(5),
    /**
     * A position derived from dead-reckoning
     */
    DEAD_RECKONING(6),
    WIFI(7);

    /**
     *
     * @hide
     */
    public final int value;

    /**
     * value is an explicit code, and WIFI(7) is currently last. A new source takes a fresh number
     * rather than shifting existing codes.
     */
    ReportedPositionSource(int value) {
        this.value = value;
    }
}
