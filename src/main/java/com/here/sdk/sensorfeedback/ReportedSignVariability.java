package com.here.sdk.sensorfeedback;

/**
 * Information about whether sign (or its text) changes during the day
 */
/**
 * @hide
 */
public enum ReportedSignVariability {
    /**
     * UNDEFINED_VARIABILITY
     */
    UNDEFINED_VARIABILITY(0),
    /**
     * CONSTANT
     */
    CONSTANT(1),
    /**
     * VARIABLE
     */
    VARIABLE(2);

    /**
     *
     * @hide
     */
    public final int value;

    /**
     * value is explicit, and UNDEFINED_VARIABILITY holds 0.
     */
    ReportedSignVariability(int value) {
        this.value = value;
    }
}
