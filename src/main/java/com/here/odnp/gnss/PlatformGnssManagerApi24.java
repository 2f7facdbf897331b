/*
 * Turns platform GNSS status callbacks into satellite lists for a registered listener, and manages
 * a separate status callback used for tracing. Registering a satellite info listener hooks
 * mSatelliteStatusCallback, which reads the listener field set by the superclass and converts each
 * GnssStatus into SatelliteInfo objects. Tracing registers whatever callback
 * handleStartGnssTracing receives, and only one such callback is held at a time. Stopping tracing
 * does nothing unless the superclass flag mGnssMeasurementsStarted is set, which ties tracing to
 * GNSS measurements.
 */
package com.here.odnp.gnss;

import android.content.Context;
import android.location.GnssStatus;
import android.os.Looper;

import com.here.odnp.util.Log;
import com.here.odnp.util.SafeHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * GNSS access API level 24. Support GNSS satellite info listener.
 */
public class PlatformGnssManagerApi24 extends PlatformGnssManager {

	private final GnssStatus.Callback mSatelliteStatusCallback = new GnssStatusCallbackAdapter() {
		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			Log.v("odnp.gnss.PlatformGnssManager", "onSatelliteStatusChanged");
			// Reads the listener field once into a local, so a concurrent unregister that clears
			// it cannot cause a null call halfway through the update.
			final ISatelliteInfoListener satelliteInfoListener = mSatelliteInfoListener;
			if (satelliteInfoListener == null) {
				return;
			}
			// A null status still produces a call with an empty list, so listeners are told about
			// updates even without data.
			List<SatelliteInfo> satelliteInfoList = new ArrayList<>();
			if (status != null) {
				for (int idx = 0; idx < status.getSatelliteCount(); idx++) {
					// The platform constellation integer indexes values(), so the enum's
					// declaration order must follow the platform numbering; for example 3 selects
					// CONSTELLATION_GLONASS.
					satelliteInfoList.add(new SatelliteInfo(
							SatelliteInfo.ConstellationType.values()[status.getConstellationType(idx)],
							status.getSvid(idx), status.usedInFix(idx), status.getElevationDegrees(idx),
							status.getAzimuthDegrees(idx)));
				}
			}
			satelliteInfoListener.onSatelliteInfoUpdated(satelliteInfoList);
		}
	};

	public PlatformGnssManagerApi24(final Context context, final SafeHandler handler) {
		super(context, handler);
	}

	private GnssStatus.Callback mStatusCallback;

	private final GnssStatus.Callback mStatusCallbackAdapter = new GnssStatusCallbackAdapter();

	@Override
	public void startGnssTracing() {
		// Intentionally empty; subclasses start tracing together with GNSS measurements.
	}

	public void handleStartGnssTracing(final GnssStatus.Callback statusCallback) {
		// A non-null callback means tracing was already started, so repeated calls keep the first
		// callback and avoid a double registration.
		if (mStatusCallback != null) {
			return;
		}
		try {
			mStatusCallback = statusCallback;
			final boolean registered = mLocationManager.registerGnssStatusCallback(mStatusCallback, mStatusHandler);
			if (!registered) {
				Log.w("odnp.gnss.PlatformGnssManager", "startGnssTracing: registerGnssStatusCallback failed");
				return;
			}
			Log.d("odnp.gnss.PlatformGnssManager", "startGnssTracing: tracing started");
		} catch (Exception x) {
			// Registration failures are ignored.
		}
	}

	@Override
	public void stopGnssTracing() {
		if (!mGnssMeasurementsStarted) {
			// Tracing is only started together with GNSS measurements.
			return;
		}

		if (mStatusCallback == null) {
			return;
		}

		try {
			mLocationManager.unregisterGnssStatusCallback(mStatusCallback);
			mStatusHandler.removeCallbacks(null);
			Log.d("odnp.gnss.PlatformGnssManager", "stopGnssTracing: tracing stopped");
		} catch (Exception x) {
			// Unregistration failures are ignored.
		}

		// Cleared even when unregistration threw, so a later start can register again.
		mStatusCallback = null;

	}

	@Override
	public synchronized void registerSatelliteInfoListener(final ISatelliteInfoListener listener) {
		super.registerSatelliteInfoListener(listener);
		try {
			// Looper.prepare throws if the thread already has a looper, hence the check.
			if (Looper.myLooper() == null) {
				// Make sure the calling thread has a looper.
				Looper.prepare();
			}
			boolean registered = mLocationManager.registerGnssStatusCallback(mSatelliteStatusCallback,
																				 mStatusHandler);
			if (!registered) {
				Log.w("odnp.gnss.PlatformGnssManager",
						"registerSatelliteInfoListener: failed to register satellite status callback");
			} else {
				Log.d("odnp.gnss.PlatformGnssManager", "registerSatelliteInfoListener: started");
			}
		} catch (Exception x) {
			// Registration failures are ignored.
		}
		mLocationManager.registerGnssStatusCallback(mStatusCallbackAdapter);
	}

	@Override
	public synchronized void unregisterSatelliteInfoListener(final ISatelliteInfoListener listener) {
		super.unregisterSatelliteInfoListener(listener);
		try {
			// Both unregistrations share one try block, so if the first throws the second is
			// skipped.
			mLocationManager.unregisterGnssStatusCallback(mSatelliteStatusCallback);
			mLocationManager.unregisterGnssStatusCallback(mStatusCallbackAdapter);
			mStatusHandler.removeCallbacks(null);
			Log.d("odnp.gnss.PlatformGnssManager", "unregisterSatelliteInfoListener: stopped");
		} catch (Exception x) {
			// Unregistration failures are ignored.
		}
	}
}
