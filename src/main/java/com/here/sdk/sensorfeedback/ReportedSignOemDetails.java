package com.here.sdk.sensorfeedback;

/**
 * Details about the sign specific to another domain, e.g., automotive reporting.
 */
/**
 * @hide
 */
public final class ReportedSignOemDetails {
    public String signType = null;
    public String classificationType = null;

    /**
     * Both strings start null and are set only by field assignment.
     */
    public ReportedSignOemDetails() {}
}
