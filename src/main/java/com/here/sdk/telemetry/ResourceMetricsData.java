/*
 * Holds a handle to a native resource-metrics object and implements ResourceMetricsWrapper, so it
 * can be passed as the target of each builder's buildInto. The default constructor allocates the
 * native object, and NativeBase frees it through disposeNativeHandle.
 */
package com.here.sdk.telemetry;

import com.here.NativeBase;

public final class ResourceMetricsData extends NativeBase implements ResourceMetricsWrapper {

    /**
     * Create a default instance of ResourceMetricsData.
     */
    public ResourceMetricsData() {
        // The handle constructor ignores the null second argument and installs its own disposer.
        this(ResourceMetricsData.make(), null);
        // Runs after the handle constructor has passed the handle to NativeBase.
        cacheThisInstance();
    }

    /**
     * Constructor.
     * @param handleNativePointer Native handle.
     * @param nativeHandleDisposer Native handle disposer.
     */
    @SuppressWarnings("unused")
    public ResourceMetricsData(long handleNativePointer, Object nativeHandleDisposer) {
        super(handleNativePointer, new Disposer() {
            @Override
            public void disposeNative(long pointer) {
                disposeNativeHandle(pointer);
            }
        });
    }

    private static native long make();

    private static native void disposeNativeHandle(long handle);

    private native void cacheThisInstance();
}
