/*
 * Registers GNSS measurements through a GnssMeasurementRequest with full tracking enabled,
 * delivering callbacks on the context's main executor instead of the inherited handler.
 */
package com.here.odnp.gnss;

import android.content.Context;
import android.location.GnssMeasurementRequest;

import com.here.odnp.util.SafeHandler;

/**
 * GNSS access API level 31. Requests full tracking for GNSS measurements.
 */
public class PlatformGnssManagerApi31 extends PlatformGnssManagerApi28 {

	public PlatformGnssManagerApi31(final Context context, final SafeHandler handler) {
		super(context, handler);
	}

	@Override
	public void registerGnssMeasurementsCallback() {
		final GnssMeasurementRequest.Builder measurementRequestBuilder =
			GnssMeasurementRequestFactory.createBuilder();
		measurementRequestBuilder.setFullTracking(true);
		mLocationManager.registerGnssMeasurementsCallback(measurementRequestBuilder.build(),
														  mContext.getMainExecutor(),
														  mGnssMeasurementsListener);
	}

	@Override
	public void unregisterGnssMeasurementsCallback() {
		// No handler is involved in this registration, so only the callback is unregistered.
		mLocationManager.unregisterGnssMeasurementsCallback(mGnssMeasurementsListener);
	}
}
