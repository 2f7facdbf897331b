/*
 * Wraps a native construction site report as a SensorFeedbackReport: the data constructor builds
 * the native object with make, hands its handle to NativeBase, and only then, with the handle in
 * place, calls cacheThisInstance.
 */
package com.here.sdk.sensorfeedback;

import com.here.NativeBase;

/**
* Report to transfer detected and offline-validated construction site sign sequence
*/
/**
 * @hide
 */
public final class ConstructionSiteReport extends NativeBase implements SensorFeedbackReport {

    private static native void disposeNativeHandle(long nativeHandle);

    /**
     * @hide
     */
    public ConstructionSiteReport(long handle, Object helper) {
        // The disposer passes the handle to disposeNativeHandle for release.
        super(handle, new Disposer() {
            @Override
            public void disposeNative(long handle) {
                disposeNativeHandle(handle);
            }
        });
    }

    private static native long make(ConstructionSiteReportData reportData);

    public ConstructionSiteReport(ConstructionSiteReportData reportData) {
        this(make(reportData), null);
        cacheThisInstance();
    }
    private native void cacheThisInstance();



}
