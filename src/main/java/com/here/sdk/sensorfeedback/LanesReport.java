package com.here.sdk.sensorfeedback;

import com.here.NativeBase;

/**
 * Lanes report about the status of someone travelling along in a highly automated mode, linked to a
 * defined trip, lane, and traffic conditions.
 */
/**
 * @hide
 */
public final class LanesReport extends NativeBase implements SensorFeedbackReport {

    private static native void disposeNativeHandle(long nativeHandle);

    /**
     * @hide
     */
    public LanesReport(long handle, Object helper) {
        // Both constructors pass through here, so every instance registers a disposer that frees
        // its native handle.
        super(handle, new Disposer() {
            @Override
            public void disposeNative(long handle) {
                disposeNativeHandle(handle);
            }
        });
    }

    private static native long make(LanesReportData reportData);

    public LanesReport(LanesReportData reportData) {
        this(make(reportData), null);
        // This runs only after make() has returned a handle and the wrapper holds it.
        cacheThisInstance();
    }
    private native void cacheThisInstance();



}
