package com.here.sdk.electronichorizon;

/**
 * Available error codes for electronic horizon updates.
 */
public enum ElectronicHorizonErrorCode {
    /**
     * Electronic horizon engine is not available.
     */
    ENGINE_NOT_AVAILABLE(0),
    /**
     * Position is not found.
     */
    POSITION_NOT_FOUND(1),
    /**
     * Position is off road.
     */
    POSITION_OFF_ROAD(2),
    /**
     * Path tree is inconsistent.
     */
    PATH_TREE_INCONSISTENT(3);

    /**
     * Each constant has a fixed code from 0 to 3. Keep these codes when constants are added or
     * reordered.
     */
    public final int value;

    private ElectronicHorizonErrorCode(int value) {
        this.value = value;
    }
};
