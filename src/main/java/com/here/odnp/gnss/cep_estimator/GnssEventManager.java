/*
 * Keeps a table of satellites, fed by platform GNSS callbacks, and turns each status update into a
 * CEP estimate for a listener. Status updates (with SBAS excluded) create or refresh entries with
 * position, SNR and used-in-fix. Each update then prunes entries older than two seconds, copies
 * the table and hands it to GnssCepEstimator.calculateCep. Raw measurement events only refresh the
 * multipath indicator, state and timestamp of entries already present, then prune. start registers
 * both callbacks on a main-looper Handler, and stop unregisters them and empties the table.
 */
package com.here.odnp.gnss.cep_estimator;

import static com.here.odnp.gnss.cep_estimator.Constants.DEFAULT_FULL_POWER_MODE;
import static com.here.odnp.gnss.cep_estimator.Constants.TAG_PREFIX;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementRequest;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.here.odnp.util.CallUtils;
import com.here.odnp.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class GnssEventManager {

    private static final String TAG = TAG_PREFIX + GnssEventManager.class.getSimpleName();

    // set this to 'true' to print satellite info after receiving updates
    private static final boolean PRINT_SATELLITE_UPDATES = false;

    /**
     * The main-looper handler delivers both callbacks and every HandlerExecutor post on the main
     * thread, so callback-driven estimator calls never overlap.
     */
    private final Handler mHandler;

    /**
     * Keyed by Satellite.calculateUid; a concurrent map lets pruning iterate and remove entries
     * while snapshots are copied.
     */
    final Map<Integer, Satellite> mSatelliteMap = new ConcurrentHashMap<>();

    final LocationManager mLocManager;
    final GnssCepEstimator mCepEstimator;
    final Listener mListener;
    /**
     * True only after the status callback registered successfully; it guards both start and stop.
     */
    boolean mStarted;

    final Context mContext;

    public GnssEventManager(Context context, Listener listener) {
        this(context, context.getSystemService(LocationManager.class), new GnssCepEstimator(context), listener);
    }

    public GnssEventManager(Context context, LocationManager locManager, GnssCepEstimator cepEstimator, Listener listener) {
        mHandler = new Handler(Looper.getMainLooper());
        mContext = context;
        mLocManager = locManager;
        mListener = listener;
        mCepEstimator = cepEstimator;
    }

    /**
     * Interface to receive callbacks from GnssEventManager.
     */
    public interface Listener {
        void onGnssCepEstimated(GnssCepEstimator.Estimate estimate);
    }


    private static void printSatelliteInfo(Map<Integer, Satellite> sats) {
        List<Satellite> sortedSats = new ArrayList<>(sats.values());
        // Sort by SNR descending (higher SNR first)
        sortedSats.sort((s1, s2) -> Float.compare(s2.snr, s1.snr));
        for (Satellite sat : sortedSats) {
            Log.d(TAG, "SatInfo: " + sat);
        }
    }

    public void applyMeasurement(int constellation, int svId, int multipathIndicator, int state,
                                 long timeElapsedNanos) {
        // Find existing Satellite
        int uid = Satellite.calculateUid(constellation, svId);
        Satellite existing = mSatelliteMap.get(uid);
        // Measurements carry no position or SNR here, so they can only enrich satellites that a
        // status update has already added.
        if (existing == null) {
            // If not in map yet, skip (we only care about satellites we already know from onStatusChange)
            return;
        }
        // Update the multipathIndicator
        existing.multipathIndicator = multipathIndicator;
        existing.state = state;
        // Refreshing the timestamp also keeps the entry alive in pruneOldSatellites for as long as
        // measurements keep arriving.
        existing.lastUpdateElapsedNanos = timeElapsedNanos;
    }

    public void evaluateAndNotify(long nanosSinceBoot) {
        // Prune near-end to avoid using stale data
        pruneOldSatellites(nanosSinceBoot);

        // Copy current satellites
        List<Satellite> snapshot = new ArrayList<>(mSatelliteMap.values());

        // Calculate CEP
        GnssCepEstimator.Estimate estimate = mCepEstimator.calculateCep(snapshot);

        // Notify listener
        mListener.onGnssCepEstimated(estimate);
    }

    /**
     * Raw GNSS measurements listener.
     */
    final GnssMeasurementsEvent.Callback mMeasurementsCallback = new GnssMeasurementsEvent.Callback() {
        @Override
        public void onGnssMeasurementsReceived(GnssMeasurementsEvent event) {
            CallUtils.safeCall(event, GnssEventManager.this::onMeasurementsReceived);
        }
    };

    public void onMeasurementsReceived(GnssMeasurementsEvent event) {
        // One timestamp stamps the whole batch.
        long now = SystemClock.elapsedRealtimeNanos();
        for (GnssMeasurement meas : event.getMeasurements()) {
            applyMeasurement(meas.getConstellationType(), meas.getSvid(), meas.getMultipathIndicator(), meas.getState(), now);
        }
        // Only prune here; notification is driven by GnssStatus updates.
        pruneOldSatellites(now);
    }

    public void onStatusChange(GnssStatus status) {
        // The same time stamps the refreshed entries and drives pruning, so entries just updated
        // have age zero and survive.
        long nanosSinceBoot = SystemClock.elapsedRealtimeNanos();

        // Update satellite map
        updateSatelliteMapFromStatus(status, nanosSinceBoot);

        // run calculation and report
        evaluateAndNotify(nanosSinceBoot);

        if(PRINT_SATELLITE_UPDATES) {
            printSatelliteInfo(mSatelliteMap);
        }
    }

    /**
     * GnssStatus triggers main updates.
     */
    final GnssStatus.Callback mStatusCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            CallUtils.safeCall(status, GnssEventManager.this::onStatusChange);
        }
    };

    public void pruneOldSatellites(long currentNanosSinceBoot) {
        // An entry is removed when its last update is more than 2 s before the given time. For
        // example, 1.5 s is kept and 2.1 s is removed; exactly 2 s is kept because the comparison
        // is strict.
        long maxAge = TimeUnit.SECONDS.toNanos(2);

        int origSize = mSatelliteMap.size();

        Iterator<Map.Entry<Integer, Satellite>> iterator = mSatelliteMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Satellite s = iterator.next().getValue();
            if (currentNanosSinceBoot - s.lastUpdateElapsedNanos > maxAge) {
                // Old => remove
                iterator.remove();
            }
        }

        // Print how many satellites got removed
        int newSize = mSatelliteMap.size();
        Log.d(TAG, "removed: " + (origSize - newSize));
    }

    /**
     * Registers GNSS event listeners.
     */
    public boolean start() {

        // Repeated calls after a successful start do nothing and return true.
        if (mStarted) {
            return mStarted;
        }

        // Without fine location permission nothing is registered and false is returned, so start
        // can be retried once the permission is granted.
        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return mStarted;
        }

        Log.d(TAG,"starting gnss event manager");
        boolean hasStatus = mLocManager.registerGnssStatusCallback(mStatusCallback, mHandler);
        boolean hasMeas = false; // stays false if registration fails
        try {
            // Require manifest <uses-permission android:name="android.permission.ACCESS_FINE_LOCATION" />
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // With DEFAULT_FULL_POWER_MODE false, full tracking is requested off.
                boolean fullPower = DEFAULT_FULL_POWER_MODE;
                GnssMeasurementRequest.Builder builder = new GnssMeasurementRequest.Builder();
                // Configure measurement request using builder pattern
                builder.setFullTracking(fullPower);
                hasMeas = mLocManager.registerGnssMeasurementsCallback(
                        builder.build(),
                        new HandlerExecutor(mHandler),
                        mMeasurementsCallback
                );
                Log.d(TAG, "Registered GNSS measurements with full tracking, fullPowerMode: " + fullPower);
            } else {
                // Before Android S, the handler-based overload is used and no tracking mode is
                // chosen.
                hasMeas = mLocManager.registerGnssMeasurementsCallback(mMeasurementsCallback, mHandler);
                Log.d(TAG, "Registered GNSS measurements without full tracking");
            }
        } catch (Exception e) {
            // A failed measurement registration is only logged; the manager keeps running on
            // status updates alone, with no multipath refreshes.
            Log.w(TAG, "Failed to register GNSS measurements callback", e);
        }
        
        // The started flag depends only on status registration, not on measurement registration.
        mStarted = hasStatus;
        Log.d(TAG, "GNSS status registered: " + hasStatus + ", measurements registered: " + hasMeas);
        
        return mStarted;
    }

    public void stop() {
        // Does nothing unless start succeeded.
        if (!mStarted) {
            return;
        }

        Log.d(TAG, "stopping gnss event manager");

        // Unregister callbacks
        mLocManager.unregisterGnssStatusCallback(mStatusCallback);
        try {
            mLocManager.unregisterGnssMeasurementsCallback(mMeasurementsCallback);
        } catch (Exception e) {
            Log.w(TAG, "Failed to unregister GNSS measurements callback", new Object[]{e});
        }
        
        // Drops anything still queued on the handler, so a callback posted before unregistering
        // does not run after the table is cleared.
        mHandler.removeCallbacksAndMessages(null);
        // Clearing the table means a later start begins with no stale satellites.
        mSatelliteMap.clear();
        mStarted = false;
    }

    public static class HandlerExecutor implements Executor {
        private final Handler handler;

        public HandlerExecutor(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void execute(Runnable command) {
            // Adapts the Handler to the Executor-based registration on Android S and later, so
            // measurement events run on the handler's looper like status events.
            handler.post(command);
        }
    }


    public void updateSatelliteFromGnssStatus(boolean usedInFix, int svId, int constellation, float elevationAngle, float azimuthAngle, float snr, long lastUpdateElapsedNanos) {

        // Calculate uid
        int uid = Satellite.calculateUid(constellation, svId);

        // Get or create Satellite
        Satellite sat = mSatelliteMap.get(uid);
        // This is get-or-create; a new entry keeps Satellite's default multipath and state until a
        // measurement for its uid arrives.
        if (sat == null) {
            sat = new Satellite();
            mSatelliteMap.put(uid, sat);
        }

        sat.usedInFix = usedInFix;
        sat.svId = svId;
        sat.constellation = constellation;
        sat.elevation = elevationAngle;
        sat.azimuth = azimuthAngle;
        sat.snr = snr;
        sat.uid = uid;
        sat.lastUpdateElapsedNanos = lastUpdateElapsedNanos;

    }

    public void updateSatelliteMapFromStatus(GnssStatus status, long elapsedNanos) {
        for (int i = 0; i < status.getSatelliteCount(); i++) {
            // Skip SBAS satellites
            if (status.getConstellationType(i) != GnssStatus.CONSTELLATION_SBAS) {
               updateSatelliteFromGnssStatus(status.usedInFix(i), status.getSvid(i), status.getConstellationType(i), status.getElevationDegrees(i),
                    status.getAzimuthDegrees(i), status.getCn0DbHz(i), elapsedNanos);
            }
        }
    }


}
