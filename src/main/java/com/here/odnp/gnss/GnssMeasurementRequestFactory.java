package com.here.odnp.gnss;

import android.location.GnssMeasurementRequest;

/**
 * Factory for GnssMeasurementRequest builders.
 */
public abstract class GnssMeasurementRequestFactory {

	/**
	 * Create a GnssMeasurementRequest builder.
	 * @return GnssMeasurementRequest.Builder.
	 */
	public static GnssMeasurementRequest.Builder createBuilder() {
		// A new builder is made on every call, so settings never carry over between requests.
		return (new GnssMeasurementRequest.Builder());
	}
}
