/*
 * Shared log tag prefix and default tuning values for the CEP estimator: base accuracy, minimum
 * elevation, good-satellite count, poor-geometry quality, uncertainty cap, adaptive SNR range and
 * measurement tracking mode.
 */
package com.here.odnp.gnss.cep_estimator;

public class Constants {

    static final String TAG_PREFIX = "posclient.";

    static final float DEFAULT_BASE_ACCURACY = 30f;
    static final float DEFAULT_MIN_ELEVATION = 30f;
    static final int DEFAULT_GOOD_SATELLITE_COUNT = 6;
    static final float DEFAULT_POOR_GEOMETRY_QUALITY = 0.2f;
    static final float DEFAULT_MAX_ESTIMATED_ACCURACY = 9f;
    static final float DEFAULT_ADAPTIVE_MIN_STRONGEST_SNR = 30f;
    static final float DEFAULT_ADAPTIVE_MAX_STRONGEST_SNR = 40f;
    static final boolean DEFAULT_FULL_POWER_MODE = false;

}
