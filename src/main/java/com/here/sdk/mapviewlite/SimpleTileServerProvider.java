/*
 * A tile URL provider backed by native code. The public constructor builds a native object from a
 * URL template through make, wraps the returned handle, then calls cacheThisInstance. provideURL
 * is answered natively for each tile's x, y and zoom level.
 */
package com.here.sdk.mapviewlite;

import com.here.NativeBase;

public final  class SimpleTileServerProvider extends NativeBase implements TileServerProvider {
    public SimpleTileServerProvider(String urlTemplate){
        this(make(urlTemplate),null);
        // Only the template constructor makes this call; wrapping an existing handle through the
        // two-argument constructor does not.
        cacheThisInstance();
    }
    public SimpleTileServerProvider(long handle, Object lock_object) {
        super(handle, new Disposer() {
            @Override
            public void disposeNative(long handle) {
                SimpleTileServerProvider.disposeNativeHandle(handle);
            }
        });
    }
    static private native long make(String urlTemplate);
    static private native void disposeNativeHandle(long handle);
    @Override
    public native String provideURL(long tileX, long tileY, long zoomLevel);
    private native void cacheThisInstance();
}
