package com.here.sdk.sensorfeedback;

/**
 * The allowed travel direction for a specific linear element or sign. This is in relation to the
 * traffic and the direction in which digitization takes place.
 */
/**
 * @hide
 */
public enum ReportedTravelDirection {
    /**
     * No direction specified (can be used as a placeholder)
     */
    NONE(0),
    /**
     * Forward direction, regarding digitization for line items
     */
    FORWARD(1),
    /**
     * Backward direction, regarding digitization for line items
     */
    BACKWARD(2),
    /**
     * Bi-directional traveling at the same time, can happen in special cases for line items
     */
    BIDIRECTIONAL(3);

    /**
     *
     * @hide
     */
    public final int value;

    /**
     * value is explicit, and NONE(0) is only a placeholder. Directions are relative to
     * digitization, not to compass heading.
     */
    ReportedTravelDirection(int value) {
        this.value = value;
    }
}
