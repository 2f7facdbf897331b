package com.here.sdk.electronichorizon;

import com.here.NativeBase;

import java.util.Map;

/**
 * A listener for data loader status updates.
 */
class ElectronicHorizonDataLoaderStatusListenerImpl extends NativeBase implements ElectronicHorizonDataLoaderStatusListener {
    private static native void disposeNativeHandle(long nativeHandle);
    /**
     * Wraps a native listener handle. The Disposer frees it through disposeNativeHandle when this
     * object is disposed. The class is package-private, so only this package can create it.
     */
    public ElectronicHorizonDataLoaderStatusListenerImpl(long nativeHandle, Object _marker) {
        super(nativeHandle, new NativeBase.Disposer() {
            public void disposeNative(long nativeHandle) {
                disposeNativeHandle(nativeHandle);
            }
        });
    }
    /**
     * Called when new data loaded status for paths is to be delivered.
     * @param pathsStatus A map of path index to loaded status to be delivered.
     *                     The entry has a path index as a key and a loaded status as a value. The path index is equal to the index in ElectronicHorizon paths list.
     */
    @Override
    public native void onElectronicHorizonDataLoaderStatusUpdated(Map<Integer, ElectronicHorizonDataLoadedStatus> pathsStatus);
}
