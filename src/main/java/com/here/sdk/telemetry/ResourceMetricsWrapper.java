package com.here.sdk.telemetry;

/**
 * Base interface for collecting resource metrics.
 */
public interface ResourceMetricsWrapper {
}
