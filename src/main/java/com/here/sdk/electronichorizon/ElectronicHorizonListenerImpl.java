package com.here.sdk.electronichorizon;

import com.here.NativeBase;

/**
 * Electronic horizon listener for receiving electronic horizon updates.
 */
class ElectronicHorizonListenerImpl extends NativeBase implements ElectronicHorizonListener {
    private static native void disposeNativeHandle(long nativeHandle);
    /**
     * Owns the native listener handle and frees it through disposeNativeHandle on disposal. The
     * class is package-private, so only this package builds it.
     */
    public ElectronicHorizonListenerImpl(long nativeHandle, Object _marker) {
        super(nativeHandle, new NativeBase.Disposer() {
            public void disposeNative(long nativeHandle) {
                disposeNativeHandle(nativeHandle);
            }
        });
    }
    /**
     * Called when ElectronicHorizon is recalculated and notifies listener about it.
     * @param errorCode the error code
     * @param electronicHorizonUpdate the electronic horizon update received
     */
    @Override
    public native void onElectronicHorizonUpdated(ElectronicHorizonErrorCode errorCode, ElectronicHorizonUpdate electronicHorizonUpdate);
}
