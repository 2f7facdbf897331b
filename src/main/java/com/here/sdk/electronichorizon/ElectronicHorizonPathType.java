package com.here.sdk.electronichorizon;

/**
 * Available categories for paths.
 */
public enum ElectronicHorizonPathType {
    /**
     * Standard electronic horizon paths that are calculated based on current position and look-ahead values
     */
    ELECTRONIC_HORIZON(0),
    /**
     * Additional paths calculated as per request of enableReverse in the constructor of an ElectronicHorizonEngine.
     * In addition to the normal paths maintained with the electronic horizon, these provide also reverse segments for each
     * of the electronic horizon paths up to locally twice the look-ahead value
     */
    REVERSE_GRAPH(1);

    public final int value;

    private ElectronicHorizonPathType(int value) {
        this.value = value;
    }
};
