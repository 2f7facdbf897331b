/*
 * A Java wrapper around a native handle that implements TileServerProvider. provideURL is answered
 * in native code for a tile's x, y and zoom level, and the disposer passes the handle to
 * disposeNativeHandle.
 */
package com.here.sdk.mapviewlite;

import com.here.NativeBase;

class TileServerProviderImpl extends NativeBase implements com.here.sdk.mapviewlite.TileServerProvider {
	public TileServerProviderImpl(long handle, Object lock_object) {
		super(handle, new Disposer() {
			@Override
			public void disposeNative(long handle) {
				TileServerProviderImpl.disposeNativeHandle(handle);
			}
		});
	}
    static private native void disposeNativeHandle(long handle);

    @Override
    public native String provideURL(long tile_x, long tile_y, long zoom_level);
}
