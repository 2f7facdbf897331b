/*
 * Gives a report known only by its native handle the SensorFeedbackReport type; it has no data
 * constructor, and its disposer frees the handle through disposeNativeHandle.
 */
package com.here.sdk.sensorfeedback;

import com.here.NativeBase;

/**
 * @hide
 */
class SensorFeedbackReportImpl extends NativeBase implements SensorFeedbackReport {

    private static native void disposeNativeHandle(long nativeHandle);

    public SensorFeedbackReportImpl(long handle, Object helper) {
        super(handle, new Disposer() {
            @Override
            public void disposeNative(long handle) {
                disposeNativeHandle(handle);
            }
        });
    }

}
