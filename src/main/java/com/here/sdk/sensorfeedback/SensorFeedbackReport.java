package com.here.sdk.sensorfeedback;

/**
 * @hide
 */
public interface SensorFeedbackReport {}
