package com.here.sdk.sensorfeedback;

/**
 * Representation of an map-matched position where the sign was observed
 */
/**
 * @hide
 */
public final class ReportedMapMatchedPosition {
    /**
     * Every field is nullable and starts null, and the no-argument constructor sets nothing, so
     * callers fill only the parts they know.
     */
    public ReportedPoint position = null;
    public Double confidence = null;
    public Double heading = null;
    public String segmentId = null;
    /**
     * Start offset on map-matched segment(link) position is located
     */
    public Double offsetStart = null;
    /**
     * End offset on map-matched segment(link) position is located
     */
    public Double offsetEnd = null;
    public ReportedTravelDirection travelDirection = null;
    public Long tileId = null;

    public ReportedMapMatchedPosition() {}
}
