package com.here.sdk.sensorfeedback;

/**
 * Position acquired for a report
 */
/**
 * @hide
 */
public final class ReportedPosition {
    /**
     * timestamp is set only by assigning the field, because the constructor does not touch it.
     */
    public ReportedLocalDateTime timestamp = null;
    /**
     * The geographic coordinates of the position.
     */
    public ReportedPoint position;
    /**
     * Source of the position
     */
    public ReportedPositionSource positionSource;
    /**
     * Horizontal accuracy in meters
     */
    public Double positionAccuracy;
    /**
     * Vertical accuracy in meters
     */
    public Double positionAccuracyVertical;
    /**
     * The heading specified in degrees 0-360.
     */
    public Double heading;
    /**
     * Accuracy of the heading
     */
    public Double headingAccuracy;

    /**
     * Only the point is required. Source, both accuracies, heading and headingAccuracy start null.
     */
    public ReportedPosition(ReportedPoint position) {
        this.position = position;
        this.positionSource = null;
        this.positionAccuracy = null;
        this.positionAccuracyVertical = null;
        this.heading = null;
        this.headingAccuracy = null;
    }
}
