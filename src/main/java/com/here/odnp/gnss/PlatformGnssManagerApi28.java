/*
 * Delivers raw GNSS measurements and, while measurements run, timestamped satellite status to the
 * superclass listener mListener. startGnssMeasurements needs active GNSS, lazily builds the
 * measurement callback, registers it, sets mGnssMeasurementsStarted and only then starts tracing
 * with a GnssStatusCallback, whose updates are forwarded only while that flag holds. Stopping
 * unregisters and drops the measurement callback, so the next start builds a fresh one.
 */
package com.here.odnp.gnss;

import android.content.Context;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.os.Handler;
import android.os.SystemClock;

import com.here.odnp.util.Log;
import com.here.odnp.util.SafeHandler;
import com.here.posclient.Status;

/**
 * GNSS access API level 28. Support GNSS measurements.
 */
public class PlatformGnssManagerApi28 extends PlatformGnssManagerApi24 {

	protected GnssMeasurementsEvent.Callback mGnssMeasurementsListener;

	/**
	 * Field initializers run after the superclass constructor returns, so mHandler must already be
	 * non-null by then; measurement callbacks run on the same looper as mHandler.
	 */
	private final Handler mGnssMeasurementHandler = new Handler(mHandler.getLooper());

	private void ensureGnssMeasurementCallbackExists() {
		if (mGnssMeasurementsListener != null) {
			return;
		}

		mGnssMeasurementsListener = new GnssMeasurementsEvent.Callback() {
			@Override
			public void onGnssMeasurementsReceived(final GnssMeasurementsEvent event) {
				// Measurements arriving after active GNSS stops are dropped here rather than
				// forwarded.
				if (event == null || !mActiveGnssStarted) {
					return;
				}
				Log.v("odnp.gnss.PlatformGnssManager", "onGnssMeasurementsReceived: %s", event);
				onUpdateMeasurements(event);

			}
		};
	}

	private synchronized void onUpdateMeasurements(final GnssMeasurementsEvent event) {
		// The listener is read once into a local; both forwarders are synchronized on this
		// manager, so measurement and status deliveries do not interleave.
		final IGnssManager.IGnnsListener listener = mListener;
		if (listener != null) {
			listener.onGnssMeasurementsReceived(event);
		}
	}

	private synchronized void onUpdateStatus(final long timestamp, final GnssStatus status) {
		final IGnssManager.IGnnsListener listener = mListener;
		if (listener != null) {
			listener.onGnssStatusReceived(timestamp, status);
		}
	}

	public class GnssStatusCallback extends GnssStatusCallbackAdapter {

		private GnssStatusCallback() {
		}

		@Override
		public void onSatelliteStatusChanged(final GnssStatus status) {
			super.onSatelliteStatusChanged(status);
			if (mGnssMeasurementsStarted) {
				// The timestamp is SystemClock.elapsedRealtime(), milliseconds since boot, taken
				// when the callback runs rather than from the status itself.
				onUpdateStatus(SystemClock.elapsedRealtime(), status);
			}
		}
	}

	public PlatformGnssManagerApi28(final Context context, final SafeHandler handler) {
		super(context, handler);
	}

	public void registerGnssMeasurementsCallback() {
		mLocationManager.registerGnssMeasurementsCallback(mGnssMeasurementsListener, mGnssMeasurementHandler);
	}

	@Override
	public Status startGnssMeasurements() {
		if (!mActiveGnssStarted) {
			Log.w("odnp.gnss.PlatformGnssManager",
					"startGnssMeasurements: Cannot start measurements without active GNSS.");
			return Status.GeneralError;
		}
		ensureGnssMeasurementCallbackExists();
		try {
			registerGnssMeasurementsCallback();
			Log.d("odnp.gnss.PlatformGnssManager", "startGnssMeasurements: gnss measurements started");
		} catch (Exception x) {
			return Status.GeneralError;
		}
		// Set before startGnssTracing, which returns at once while the flag is false.
		mGnssMeasurementsStarted = true;
		startGnssTracing();
		return Status.Ok;
	}

	@Override
	public void startGnssTracing() {
		if (!mGnssMeasurementsStarted) {
			return;
		}
		handleStartGnssTracing(new GnssStatusCallback());
	}


	@Override
	public void stopGnssMeasurements() {
		super.stopGnssMeasurements();

		if (mGnssMeasurementsListener == null) {
			return;
		}

		try {
			unregisterGnssMeasurementsCallback();
			Log.d("odnp.gnss.PlatformGnssManager", "startGnssMeasurements: gnss measurements stopped");
		} catch (Exception x) {
			return;
		} finally {
			// Runs even when unregistration throws, so the next start always builds a new
			// callback.
			mGnssMeasurementsListener = null;
		}
	}

	public void unregisterGnssMeasurementsCallback() {
		mLocationManager.unregisterGnssMeasurementsCallback(mGnssMeasurementsListener);
		mGnssMeasurementHandler.removeCallbacks(null);
	}
}
