package com.here.sdk.electronichorizon;

/**
 * Available error codes for segment data loader requests.
 */
public enum ElectronicHorizonDataLoaderErrorCode {
    /**
     * Segment is not loaded into cache.
     */
    SEGMENT_NOT_CACHED(0),
    /**
     * Segment is not ready yet and waiting for loading into cache.
     */
    SEGMENT_NOT_READY(1);

    /**
     * Codes 0 and 1 are fixed per constant and do not follow declaration order.
     */
    public final int value;

    private ElectronicHorizonDataLoaderErrorCode(int value) {
        this.value = value;
    }
};
