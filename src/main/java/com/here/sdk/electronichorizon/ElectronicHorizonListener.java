package com.here.sdk.electronichorizon;

/**
 * Electronic horizon listener for receiving electronic horizon updates.
 */
public interface ElectronicHorizonListener {
    /**
     * Called when ElectronicHorizon is recalculated and notifies listener about it.
     * @param errorCode the error code
     * @param electronicHorizonUpdate the electronic horizon update received
     */
    void onElectronicHorizonUpdated(ElectronicHorizonErrorCode errorCode, ElectronicHorizonUpdate electronicHorizonUpdate);
}
