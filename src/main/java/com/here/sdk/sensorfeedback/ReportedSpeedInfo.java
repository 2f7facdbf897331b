package com.here.sdk.sensorfeedback;

/**
 * Speed info object reported along with other trip data.
 */
/**
 * @hide
 */
public final class ReportedSpeedInfo {
    /**
     * Current vehicle speed in meters per second.
     */
    public Double speed = null;
    /**
     * Predicted vehicle speed in meters per second.
     */
    public Double predictedSpeed = null;

    /**
     * Both speeds start null and are in meters per second.
     */
    public ReportedSpeedInfo() {}
}
