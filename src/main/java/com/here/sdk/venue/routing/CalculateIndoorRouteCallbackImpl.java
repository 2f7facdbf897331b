package com.here.sdk.venue.routing;

import com.here.NativeBase;
import com.here.sdk.routing.Route;

import java.util.List;

/**
 * Represents a callback which will be executed on the completion of an indoor routing.
 */
class CalculateIndoorRouteCallbackImpl extends NativeBase implements CalculateIndoorRouteCallback {

    /**
     * Ctr.
     * @param handleNativePointer Native handle.
     * @param nativeHandleDisposer Native handle disposer.
     */
    @SuppressWarnings("unused")
    public CalculateIndoorRouteCallbackImpl(long handleNativePointer, Object nativeHandleDisposer) {
        // The disposer argument is ignored; the handle is always released via disposeNativeHandle.
        super(handleNativePointer, new Disposer() {
            @Override
            public void disposeNative(long pointer) {
                disposeNativeHandle(pointer);
            }
        });
    }

    private static native void disposeNativeHandle(long handle);

    /**
     * Implemented natively, so a call goes to the native code behind this handle.
     */
    @Override
    public native void onIndoorRouteCalculated(IndoorRoutingError routingError, List<Route> routes);
}
