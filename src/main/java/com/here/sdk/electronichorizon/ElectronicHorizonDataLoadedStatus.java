package com.here.sdk.electronichorizon;

/**
 * Status of loaded segments in ElectronicHorizonEngine.
 */
public enum ElectronicHorizonDataLoadedStatus {
    /**
     * No segments are loaded.
     */
    NOT_LOADED(0),
    /**
     * All segments are loaded but map data is not
     * ready for all electronic horizon paths.
     */
    PARTIALLY_LOADED(1),
    /**
     * All segments are loaded and map data is ready
     * for all electronic horizon paths.
     */
    FULLY_LOADED(2);

    /**
     * Each constant has a fixed code from 0 to 2. Keep these codes when constants are added or
     * reordered.
     */
    public final int value;

    private ElectronicHorizonDataLoadedStatus(int value) {
        this.value = value;
    }
};
