package com.here.sdk.telemetry;

import com.here.NativeBase;

/**
 * A class for collecting resource metrics.
 */
class ResourceMetricsWrapperImpl extends NativeBase implements ResourceMetricsWrapper {

    /**
     * Ctr.
     * @param handleNativePointer Native handle.
     * @param nativeHandleDisposer Native handle disposer.
     */
    @SuppressWarnings("unused")
    public ResourceMetricsWrapperImpl(long handleNativePointer, Object nativeHandleDisposer) {
        // This is the only constructor, so instances only wrap an existing native handle; the
        // given disposer is ignored.
        super(handleNativePointer, new Disposer() {
            @Override
            public void disposeNative(long pointer) {
                disposeNativeHandle(pointer);
            }
        });
    }

    private static native void disposeNativeHandle(long handle);
}
