package com.here.sdk.electronichorizon;

import com.here.sdk.mapdata.SegmentData;

/**
 * Contains segment data or error code.
 */
public final class ElectronicHorizonDataLoaderResult {
    /**
     * Possible error codes.
     */
    public ElectronicHorizonDataLoaderErrorCode errorCode;
    /**
     * Returned segment data.
     */
    public SegmentData segmentData;
    /**
     * Both fields start null, so an unfilled result has neither segment data nor an error code.
     */
    public ElectronicHorizonDataLoaderResult() {
        this.errorCode = null;
        this.segmentData = null;
    }
}
