/*
 * Exposes a native map renderer through Java methods that are all native. MapViewLite calls
 * setupGl when the GL surface is created, setPixelScale then resize when the surface changes, and
 * updateRenderState then render on every frame.
 */
package com.here.sdk.mapviewlite;

import com.here.NativeBase;
import com.here.sdk.core.Point2D;
import com.here.sdk.core.engine.SDKNativeEngine;
import com.here.sdk.gestures.InternalGestureDetector;

final class MapRenderer extends NativeBase {

    /**
     * Creates the native object through make, passes its handle to the wrapping constructor, then
     * calls cacheThisInstance once the handle is set.
     */
    public MapRenderer(TangramPlatformBridge tangramPlatformBridge, SDKNativeEngine sdkNativeEngine, long tilesCacheSize) {
        this(make(tangramPlatformBridge, sdkNativeEngine, tilesCacheSize), null);
        cacheThisInstance();
    }

    /**
     * Adopts an existing native handle; the Disposer frees it through disposeNativeHandle, and the
     * second argument is unused.
     */
    public MapRenderer(long nativeHandle, Object ignore) {
        super(nativeHandle, new Disposer() {
            @Override
            public void disposeNative(long handle) {
                disposeNativeHandle(handle);
            }
        });
    }
    private static native void disposeNativeHandle(long handle);
    private native void cacheThisInstance();

    public native void setupGl();

    public native void render();

    public native void resize(int width, int height);

    public native void setPixelScale(float pixelScale);

    public native float getPixelScale();

    public native void dispose();

    /**
     * MapViewLite passes the seconds since the previous frame, for example 0.016 for a
     * 16,000,000-nanosecond gap.
     */
    public native void updateRenderState(float dt);

    public native void onLowMemory();
    public native Camera getCamera();
    public native MapScene getMapScene();
    public native void clearTilesCache();
    public native long getTilesCacheSize();
    public native void pickMapItems(Point2D point, double radiusInPixels, PickMapItemsCallback callback);

    public native InternalGestureDetector getGestureDetector();

    public native void setWatermarkPosition(WatermarkPlacement corner, long margin);

    public native byte[] saveViewState();
    public native void restoreViewState(byte[] state);

    private static native long make(TangramPlatformBridge tangramPlatformBridge, SDKNativeEngine sdkNativeEngine, long tilesCacheSize);
}
