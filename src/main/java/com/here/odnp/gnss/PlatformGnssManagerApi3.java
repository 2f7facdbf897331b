/*
 * Watches legacy GpsStatus events through one listener, logging first fix, start, stop and
 * satellite counts. registerGpsStatusListener builds and adds the listener, startGnssTracing does
 * nothing, and stopGnssTracing removes the listener only while mGnssMeasurementsStarted is set.
 */
package com.here.odnp.gnss;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;

import com.here.odnp.util.Log;
import com.here.odnp.util.SafeHandler;

/**
 * GNSS access API level 3.
 */
public class PlatformGnssManagerApi3 extends PlatformGnssManager {

	public PlatformGnssManagerApi3(final Context context, final SafeHandler handler) {
		super(context, handler);
	}

	private GpsStatus.Listener mStatusCallback;

	private void registerGpsStatusListener() {
		try {
			mStatusCallback = event -> {
				switch (event) {
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					Log.v("odnp.gnss.PlatformGnssManager", "onGpsStatusChanged: FIRST_FIX");
					break;
				case GpsStatus.GPS_EVENT_STARTED:
					Log.v("odnp.gnss.PlatformGnssManager", "onGpsStatusChanged: STARTED");
					break;
				case GpsStatus.GPS_EVENT_STOPPED:
					Log.v("odnp.gnss.PlatformGnssManager", "onGpsStatusChanged: STOPPED");
					break;
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					// On a satellite status event the status is fetched again from the location
					// manager; passing null asks it to allocate a new GpsStatus.
					final GpsStatus gpsStatus = mLocationManager.getGpsStatus(null);
					int satellites = 0;
					int satellitesUsed = 0;
					if (gpsStatus != null) {
						// Counts every reported satellite and, separately, those used in the fix;
						// for example three satellites with two used log "satellites: 3 used: 2".
						for (GpsSatellite s : gpsStatus.getSatellites()) {
							if (s.usedInFix()) {
								satellitesUsed++;
							}
							satellites++;
						}
					}
					Log.v("odnp.gnss.PlatformGnssManager", "onGpsStatusChanged: SATELLITE_STATUS: satellites: %d used: %d",
						  satellites, satellitesUsed);
					break;
				default:
					Log.w("odnp.gnss.PlatformGnssManager", "onGpsStatusChanged: Unknown event: %d", event);
					break;
				}
			};
			final boolean registered = mLocationManager.addGpsStatusListener(mStatusCallback);
			if (!registered) {
				Log.w("odnp.gnss.PlatformGnssManager", "startGnssTracing: addGpsStatusListener failed");
			}
		} catch (Exception x) {
			// Registration failures are ignored.
		}
	}

	@Override
	public void startGnssTracing() {
	}

	@Override
	public void stopGnssTracing() {
		// Tracing is only active while GNSS measurements are started.
		if (!mGnssMeasurementsStarted) {
			return;
		}

		if (mStatusCallback == null) {
			return;
		}
		try {
			mLocationManager.removeGpsStatusListener(mStatusCallback);
		} catch (Exception x) {
			// Removal failures are ignored.
		}
		// Cleared even when removal threw, so a second stop call returns early.
		mStatusCallback = null;

	}
}
