/*
 * Turns a list of tracked satellites into a horizontal accuracy (CEP) estimate. calculateCep first
 * feeds every satellite's SNR into an AdaptiveSnrThreshold, which remembers the strongest clamped
 * SNR across calls. It then keeps used satellites that pass elevation, SNR and multipath limits,
 * and scores three things: how widely they spread across the sky (from unit vectors built from
 * azimuth and elevation), their summed SNR relative to the threshold, and their count. The base
 * accuracy is divided by the product of these three scores. The threshold object is the only
 * mutable state, so results depend on earlier calls, and a true mIsPixelDevice skips the
 * calculation entirely.
 */
package com.here.odnp.gnss.cep_estimator;

import static com.here.odnp.gnss.cep_estimator.Constants.*;

import android.content.Context;
import android.location.GnssMeasurement;

import com.here.odnp.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.stream.Collectors;

public class GnssCepEstimator {

    private static final String TAG = TAG_PREFIX + GnssCepEstimator.class.getSimpleName();

    public GnssCepEstimator(Context context) {
        // The device check runs once per construction, and its result is fixed for the instance
        // because mIsPixelDevice is final.
        this(context, DeviceUtils.isGooglePixelDevice());
    }

    public GnssCepEstimator(Context context, boolean isPixelDevice) {
        this.mIsPixelDevice = isPixelDevice;
        // This pushes the adaptive SNR range into mAdaptiveSnrThreshold before any calculateCep
        // call.
        applyPreferences();
    }

    /**
     * This is the cepEstimate that every early return in calculateCep reports, so "no usable data"
     * appears as 1000 rather than NaN or zero.
     */
    final float mMaxEstimatedAccuracy = 1e3f;
    /**
     * Copied unchanged into every Estimate as maxGnssUncertainty; calculateCep never compares
     * anything against it.
     */
    final float mMaxGnssHorizantalUncertainty = DEFAULT_MAX_ESTIMATED_ACCURACY;
    final float mPoorGeometryQuality = DEFAULT_POOR_GEOMETRY_QUALITY;
    final float mMinElevation = DEFAULT_MIN_ELEVATION;
    final int mGoodSatelliteCount = DEFAULT_GOOD_SATELLITE_COUNT;
    final float mBaseAccuracy = DEFAULT_BASE_ACCURACY;
    /**
     * Carries the strongest-SNR memory from one calculateCep call to the next; it is not thread
     * safe, so calculateCep must run on a single thread.
     */
    final AdaptiveSnrThreshold mAdaptiveSnrThreshold = new AdaptiveSnrThreshold();
    private final boolean mIsPixelDevice; // Device type detected once at startup

    /**
     * Result of one calculateCep call. The fields left at 0 or NaN show how far the computation
     * got: an early return leaves the later counts at 0 and the three ratios at NaN.
     */
    public static class Estimate {
        public Estimate(float cepEstimate, float maxGnssUncertainty) {
            this.cepEstimate = cepEstimate;
            this.maxGnssUncertainty = maxGnssUncertainty;
        }

        public float cepEstimate;
        public final float maxGnssUncertainty;
        long totalSatCount;
        long usedSatCount;
        long goodSatCount;
        int multipathUnknownCount;
        int multipathDetectedCount;
        int multipathNotDetectedCount;
        float weightedCount = Float.NaN;
        float geometryQuality = Float.NaN;
        float satelliteCountFactor = Float.NaN;
        /**
         * Set only in the mIsPixelDevice branch; in that case every other field keeps its default
         * and cepEstimate stays at 1000.
         */
        public boolean useDeviceCep; // Use original Android GNSS CEP on this device

        /**
         * Writes ten columns in the same order as csvHeader, so the two methods must change
         * together; unset ratios print as NaN.
         */
        public String toCsv(String sep) {
            String s = cepEstimate + sep;
            s += totalSatCount + sep;
            s += usedSatCount + sep;
            s += goodSatCount + sep;
            s += weightedCount + sep;
            s += multipathUnknownCount + sep;
            s += multipathDetectedCount + sep;
            s += multipathNotDetectedCount + sep;
            s += geometryQuality + sep;
            s += satelliteCountFactor;
            return s;
        }

        public static String csvHeader(String sep) {
            String s = "hCepEstimate" + sep;
            s += "totalSatCount" + sep;
            s += "usedSatCount" + sep;
            s += "goodSatCount" + sep;
            s += "weightedCount" + sep;
            s += "mpUnknown" + sep;
            s += "mpDetected" + sep;
            s += "mpNotDetected" + sep;
            s += "geometryQuality" + sep;
            s += "satelliteCountFactor";
            return s;
        }

    }

    /**
     * Only updateAdaptiveSnrRange changes state; the other update methods log the final field
     * values. Calling this again re-applies the 30 to 40 range and only clamps the remembered
     * strongest SNR into it.
     */
    public void applyPreferences() {
        updateMinElevation();
        updateMinGoodSatelliteCount();
        updateBaseAccuracy();
        updateMaxGnssHorizontalUncertainty();
        updatePoorGeometryQuality();
        updateAdaptiveSnrRange();
    }

    public void updateMinElevation() {
        Log.d(TAG, "updateMinElevation: " + mMinElevation);
    }

    public void updateMinGoodSatelliteCount() {
        Log.d(TAG, "updateMinGoodSatelliteCount: " + mGoodSatelliteCount);
    }

    public void updateBaseAccuracy() {
        Log.d(TAG, "updateBaseAccuracy: " + mBaseAccuracy);
    }

    public void updateMaxGnssHorizontalUncertainty() {
        Log.d(TAG, "updateMaxGnssHorizontalUncertainty: " + mMaxGnssHorizantalUncertainty);
    }

    public void updatePoorGeometryQuality() {
        Log.d(TAG, "updatePoorGeometryQuality: " + mPoorGeometryQuality);
    }

    /**
     * The minimum is set before the maximum because each setter clamps against the other's current
     * value. For example, with a 30 to 40 range, setting min 50 and then max 60 yields 40 to 60,
     * because the min is capped at the old max of 40.
     */
    public void updateAdaptiveSnrRange() {
        mAdaptiveSnrThreshold.setMinStrongestSnr(DEFAULT_ADAPTIVE_MIN_STRONGEST_SNR);
        mAdaptiveSnrThreshold.setMaxStrongestSnr(DEFAULT_ADAPTIVE_MAX_STRONGEST_SNR);
        Log.d(TAG, "updateAdaptiveSnrRange: min=" + DEFAULT_ADAPTIVE_MIN_STRONGEST_SNR + ", max=" + DEFAULT_ADAPTIVE_MAX_STRONGEST_SNR);
    }

    public Estimate calculateCep(List<Satellite> sats) {

        // Starting from the fallback values means every early return below reports cepEstimate
        // 1000. The sats list must not be null.
        Estimate estimate = new Estimate(mMaxEstimatedAccuracy, mMaxGnssHorizantalUncertainty);

        // Google Pixel devices: Use original GNSS CEP directly
        if (mIsPixelDevice) {
            Log.i(TAG, "Google Pixel device detected - using original GNSS CEP");
            estimate.useDeviceCep = true;
            return estimate;
        }

        // **FULL uncertainty** if no satellites at all
        if (sats.isEmpty()) {
            Log.d(TAG, "no satellites -> " + estimate.cepEstimate);
            return estimate;
        }

        // Update adaptive SNR thresholds and get current good SNR threshold (75% of strongest ever observed)
        mAdaptiveSnrThreshold.observeSatellites(sats);
        // Observation happens before any filtering, so unused and low satellites in this same list
        // can raise the threshold applied to them. Example: the strongest starts at 35, giving a
        // threshold of 26.25; a satellite at 44 dB-Hz lifts the strongest to the cap of 40 and the
        // threshold to 30.
        float goodSnrThreshold = mAdaptiveSnrThreshold.getGoodSnrThreshold();
        Log.d(TAG, "Adaptive SNR threshold: " + goodSnrThreshold + " (strongest: " + mAdaptiveSnrThreshold.getStrongestSnrEverObserved() + ")");

        // Counts distinct uids, so repeated entries for one uid count once.
        estimate.totalSatCount = sats.stream().map(s -> s.uid).distinct().count();
        Log.d(TAG, estimate.totalSatCount + " total satellites");

        // Collect used satellites
        List<Satellite> used = sats.stream()
                .filter(s -> s.usedInFix)
                .collect(Collectors.toList());
        // When satellites are present but none is used in the fix, the estimate keeps 1000 and
        // usedSatCount stays 0.
        if (used.isEmpty()) {
            Log.d(TAG, "no used satellites -> " + estimate.cepEstimate);
            return estimate;
        }

        estimate.usedSatCount = used.stream().map(s -> s.uid).distinct().count();
        Log.d(TAG, estimate.usedSatCount + " used satellites");

        // Collect good satellites: basic filter + no detected multipath, strongest SNR per uid
        List<Satellite> goodSats = new ArrayList<>(used.stream()
                .filter(s -> s.elevation >= mMinElevation
                        && s.snr >= goodSnrThreshold
                        && s.multipathIndicator != GnssMeasurement.MULTIPATH_INDICATOR_DETECTED)
                .collect(Collectors.toMap(
                        s -> s.uid,
                        Function.identity(),
                        BinaryOperator.maxBy(Comparator.comparingDouble(s -> s.snr))
                ))
                .values());

        // goodSats holds one satellite per uid because toMap merges duplicates by keeping the
        // higher SNR, so repeated uids do not throw. A satellite qualifies when its elevation is
        // at least 30, its SNR is at least the adaptive threshold, and multipath is not flagged as
        // detected. The order of the values follows the map, not the input list.
        estimate.goodSatCount = goodSats.size();
        // Multipath distribution among good satellites
        int mpUnknown = 0, mpDetected = 0, mpNotDetected = 0;
        // Tallies UNKNOWN, DETECTED and NOT_DETECTED indicators; any other value falls through the
        // switch uncounted.
        for (Satellite s : goodSats) {
            switch (s.multipathIndicator) {
                case GnssMeasurement.MULTIPATH_INDICATOR_UNKNOWN:
                    mpUnknown++;
                    break;
                case GnssMeasurement.MULTIPATH_INDICATOR_DETECTED:
                    mpDetected++;
                    break;
                case GnssMeasurement.MULTIPATH_INDICATOR_NOT_DETECTED:
                    mpNotDetected++;
                    break;
            }
        }
        estimate.multipathUnknownCount = mpUnknown;
        estimate.multipathDetectedCount = mpDetected;
        estimate.multipathNotDetectedCount = mpNotDetected;
        Log.d(TAG, estimate.goodSatCount + " good satellites (mp unknown=" + mpUnknown + ", detected=" + mpDetected + ", notDetected=" + mpNotDetected + ")");

        // The counts above are stored first, so even this fallback estimate reports the zero
        // good-satellite tally.
        if (goodSats.isEmpty()) {
            Log.d(TAG, "no good satellites -> " + estimate.cepEstimate);
            return estimate;
        }

        for (Satellite s : goodSats) {
            Log.d(TAG, "using: " + s);
        }

        // A single direction has no spread to measure, so the fixed poor quality of 0.2 replaces
        // the angle method.
        if (goodSats.size() == 1) {
            // Single good satellite → geometry quality = poor
            Log.d(TAG, "single good satellite -> geometryQuality=poorGeometryQuality");
            estimate.geometryQuality = mPoorGeometryQuality;
        } else {
            // Build unit vectors from az/el for each good satellite
            List<Vec3> vecs = goodSats.stream()
                    .map(s -> unitVectorFromAzEl(s.azimuth, s.elevation))
                    .collect(Collectors.toList());

            // The mean direction is the normalized average of the unit vectors; spread is judged
            // by each satellite's angle from it.
            Vec3 mean = averageUnitVectors(vecs);
            double sumAngle = 0.0;
            for (Vec3 v : vecs) {
                sumAngle += Vec3.angleBetween(mean, v);
            }
            double meanAngle = sumAngle / vecs.size();
            // The mean angle is divided by 90 and capped at 1. For example, a mean angle of 45
            // gives 0.5, and 90 or more gives 1; satellites all in one direction give 0.
            estimate.geometryQuality = (float) Math.min(meanAngle / 90.0, 1.0);
        }

        // (3) Compute weightedCount
        float sumSnr = 0.0f;
        for (Satellite s : goodSats) {
            sumSnr += s.snr;
        }
        // Each good satellite contributes at least 1 because its SNR passed the threshold. For
        // example, SNRs of 40, 38, 36 and 35 with a threshold of 26.25 give 149 / 26.25 ≈ 5.68.
        estimate.weightedCount = (sumSnr / goodSnrThreshold);

        // (4) satelliteCountFactor
        estimate.satelliteCountFactor = Math.min((float) goodSats.size() / mGoodSatelliteCount, 1.0f);

        // (5) Final CEP estimate
        float denom = (estimate.weightedCount * estimate.geometryQuality * estimate.satelliteCountFactor);
        // The product is zero when geometryQuality is 0, so the division is skipped and 1000 is
        // reported.
        if (denom == 0.0f) {
            Log.d(TAG, "weightedCount x geometryQuality x satelliteCountFactor is zero -> " + estimate.cepEstimate);
            return estimate;
        }

        // Worked example: base 30, weightedCount 5.68, geometry 0.5 and count factor 4/6 ≈ 0.667
        // give denom ≈ 1.89 and a CEP of ≈ 15.9. More signal, more spread or more satellites
        // shrink the estimate.
        estimate.cepEstimate = mBaseAccuracy / denom;
        Log.d(TAG, String.format(Locale.US, "estimated cep (%.2f)", estimate.cepEstimate));

        return estimate;
    }

    /**
     * Tracks the strongest SNR ever observed to adaptively compute SNR thresholds.
     * Non-thread safe: must be used on a single thread.
     */
    public static class AdaptiveSnrThreshold {
        private final static String TAG = GnssCepEstimator.AdaptiveSnrThreshold.class.getSimpleName();

        // Defaults
        public static final float DEFAULT_MIN_STRONGEST_SNR = 30f;
        public static final float DEFAULT_MAX_STRONGEST_SNR = 40f;
        /**
         * The strongest value starts at the midpoint 35, which gives an initial threshold of 26.25
         * before anything is observed.
         */
        public static final float DEFAULT_STRONGEST_SNR = (DEFAULT_MIN_STRONGEST_SNR + DEFAULT_MAX_STRONGEST_SNR) / 2f;
        public static final float THRESHOLD_MULTIPLIER = 0.75f; // 75%

        private float mMinStrongestSnr = DEFAULT_MIN_STRONGEST_SNR;
        private float mMaxStrongestSnr = DEFAULT_MAX_STRONGEST_SNR;
        private float mStrongestSnrEverObserved = DEFAULT_STRONGEST_SNR;

        public AdaptiveSnrThreshold() {
            Log.d(TAG, "Initialized with default strongestSnrEverObserved: " + mStrongestSnrEverObserved);
        }

        /**
         * Configure the minimum strongest SNR level. Can be called before observing SNRs.
         */
        public void setMinStrongestSnr(float minSnr) {
            // The new minimum cannot exceed the current maximum, and raising it also lifts the
            // remembered strongest value into range.
            mMinStrongestSnr = Math.min(minSnr, mMaxStrongestSnr);
            // If current strongest is below the new min, clamp up.
            if (mStrongestSnrEverObserved < mMinStrongestSnr) {
                mStrongestSnrEverObserved = mMinStrongestSnr;
            }
            Log.d(TAG, "Updated minStrongestSnr: " + mMinStrongestSnr);
        }

        /**
         * Configure the maximum strongest SNR ceiling. Observed values will be capped to this.
         */
        public void setMaxStrongestSnr(float maxSnr) {
            // The new maximum cannot fall below the current minimum, and lowering it also pulls
            // the remembered strongest value down.
            mMaxStrongestSnr = Math.max(maxSnr, mMinStrongestSnr);
            // If current strongest is above the new max, clamp down.
            if (mStrongestSnrEverObserved > mMaxStrongestSnr) {
                mStrongestSnrEverObserved = mMaxStrongestSnr;
            }
            Log.d(TAG, "Updated maxStrongestSnr: " + mMaxStrongestSnr);
        }

        /**
         * Observe a single SNR value and update the strongest seen (clamped to [min, max]).
         */
        public void observeSnr(float snr) {
            // Clamps into [min, max]. With the 30 to 40 range, an SNR of 45 counts as 40 and an
            // SNR of 20 counts as 30, which cannot raise a strongest value that is already at
            // least 30.
            float clamped = Math.max(mMinStrongestSnr, Math.min(snr, mMaxStrongestSnr));
            // The strongest value only rises here; it falls only through setMaxStrongestSnr or
            // reset.
            if (clamped > mStrongestSnrEverObserved) {
                Log.d(TAG, "Updated strongestSnrEverObserved: " + mStrongestSnrEverObserved + " -> " + clamped + " (from observed: " + snr + ")");
                mStrongestSnrEverObserved = clamped;
            }
        }

        /**
         * Observe all satellites and update the strongest seen (clamped to [min, max]).
         */
        public void observeSatellites(List<Satellite> satellites) {
            for (Satellite s : satellites) {
                observeSnr(s.snr);
            }
        }

        /**
         * Good SNR threshold as 75% of the strongest SNR ever observed.
         * It is automatically clamped via updates from observeSnr/observeSatellites.
         */
        public float getGoodSnrThreshold() {
            // With the 30 to 40 range, the threshold always lies between 22.5 and 30.
            return mStrongestSnrEverObserved * THRESHOLD_MULTIPLIER;
        }

        /** Returns the strongest SNR ever observed (clamped). */
        public float getStrongestSnrEverObserved() {
            return mStrongestSnrEverObserved;
        }

        /**
         * Reset to default strongestSnrEverObserved (midpoint of configured min/max).
         */
        public void reset() {
            // Resets to the midpoint of the currently configured range, not of the class defaults.
            mStrongestSnrEverObserved = (mMinStrongestSnr + mMaxStrongestSnr) / 2f;
            Log.d(TAG, "Reset to default strongestSnrEverObserved: " + mStrongestSnrEverObserved);
        }
    }

    /**
     * An empty list returns the zero vector without normalizing; otherwise the component-wise mean
     * is normalized to give a direction.
     */
    public static Vec3 averageUnitVectors(List<Vec3> vecs) {
        if (vecs.isEmpty()) return new Vec3(0, 0, 0);
        double sx = 0, sy = 0, sz = 0;
        for (Vec3 v : vecs) {
            sx += v.x;
            sy += v.y;
            sz += v.z;
        }
        int n = vecs.size();
        Vec3 avg = new Vec3(sx / n, sy / n, sz / n);
        return Vec3.normalize(avg);
    }

    /**
     * Azimuth 0 maps to +x and azimuth 90 to +y, with elevation lifting the vector toward +z. For
     * example, az 0 and el 0 give (1, 0, 0), while el 90 gives (0, 0, 1) for any azimuth.
     */
    public static Vec3 unitVectorFromAzEl(double az, double el) {
        double azRad = Math.toRadians(az);
        double elRad = Math.toRadians(el);
        double cosEl = Math.cos(elRad);
        double x = cosEl * Math.cos(azRad);
        double y = cosEl * Math.sin(azRad);
        double z = Math.sin(elRad);
        return new Vec3(x, y, z);
    }

}
