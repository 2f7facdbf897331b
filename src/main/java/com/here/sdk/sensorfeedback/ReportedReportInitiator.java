package com.here.sdk.sensorfeedback;

/**
 * Characteristics of the report initiator
 */
/**
 * @hide
 */
public enum ReportedReportInitiator {
    /**
     * Initiator of report is unknown
     */
    UNKNOWN_INITIATOR(0),
    /**
     * User-initiated trigger
     */
    MANUAL(1),
    /**
     * System-initiated trigger
     */
    AUTOMATED(2);

    /**
     *
     * @hide
     */
    public final int value;

    /**
     * value is explicit, and UNKNOWN_INITIATOR holds 0.
     */
    ReportedReportInitiator(int value) {
        this.value = value;
    }
}
