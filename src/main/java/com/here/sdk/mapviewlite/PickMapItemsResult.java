/*
 * Wraps a native handle for the result of picking map items. Each getter asks native code for the
 * topmost item of one kind, and the disposer passes the handle to disposeNativeHandle.
 */
package com.here.sdk.mapviewlite;

import com.here.NativeBase;

public final  class PickMapItemsResult extends NativeBase {
	public PickMapItemsResult(long handle, Object lock_object) {
		super(handle, new Disposer() {
			@Override
			public void disposeNative(long handle) {
				PickMapItemsResult.disposeNativeHandle(handle);
			}
		});
	}
    static private native void disposeNativeHandle(long handle);

    public native MapMarker getTopmostMarker();
    public native MapCircle getTopmostCircle();
    public native MapPolygon getTopmostPolygon();
    public native MapPolyline getTopmostPolyline();
}
