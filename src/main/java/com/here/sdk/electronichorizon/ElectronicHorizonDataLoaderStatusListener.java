package com.here.sdk.electronichorizon;

import java.util.Map;

/**
 * A listener for data loader status updates.
 */
public interface ElectronicHorizonDataLoaderStatusListener {
    /**
     * Called when new data loaded status for paths is to be delivered.
     * @param pathsStatus A map of path index to loaded status to be delivered.
     *                     The entry has a path index as a key and a loaded status as a value. The path index is equal to the index in ElectronicHorizon paths list.
     */
    void onElectronicHorizonDataLoaderStatusUpdated(Map<Integer, ElectronicHorizonDataLoadedStatus> pathsStatus);
}
