/*
 * Wraps a native pick-items callback as a PickMapItemsCallback: onMapItemsPicked runs in native
 * code, and the Disposer frees the handle through disposeNativeHandle.
 */
package com.here.sdk.mapviewlite;

import com.here.NativeBase;

class PickMapItemsCallbackImpl extends NativeBase implements PickMapItemsCallback {

    public PickMapItemsCallbackImpl(long nativeHandle, Object ignore) {
        super(nativeHandle, new Disposer() {
            @Override
            public void disposeNative(long handle) {
                disposeNativeHandle(handle);
            }
        });
    }
    private static native void disposeNativeHandle(long handle);

    @Override
    public native void onMapItemsPicked(PickMapItemsResult pickResult);
}
