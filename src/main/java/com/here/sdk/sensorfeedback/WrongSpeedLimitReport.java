package com.here.sdk.sensorfeedback;

import com.here.NativeBase;

/**
 * Report to transfer OEM algorithm conclusions about speed limit gap and its actual speed limit
 */
/**
 * @hide
 */
public final class WrongSpeedLimitReport extends NativeBase implements SensorFeedbackReport {

    private static native void disposeNativeHandle(long nativeHandle);

    /**
     * @hide
     */
    public WrongSpeedLimitReport(long handle, Object helper) {
        // Both constructors pass through here, so every instance registers a disposer that frees
        // its native handle.
        super(handle, new Disposer() {
            @Override
            public void disposeNative(long handle) {
                disposeNativeHandle(handle);
            }
        });
    }

    private static native long make(WrongSpeedLimitReportData reportData);

    public WrongSpeedLimitReport(WrongSpeedLimitReportData reportData) {
        this(make(reportData), null);
        // This runs only after make() has returned a handle and the wrapper holds it.
        cacheThisInstance();
    }
    private native void cacheThisInstance();



}
