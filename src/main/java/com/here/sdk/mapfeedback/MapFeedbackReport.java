/*
 * Marker interface with no methods; MapFeedbackReporterEngine.enqueueReport accepts any
 * implementation of it.
 */
package com.here.sdk.mapfeedback;

public interface MapFeedbackReport {}
