package com.here.sdk.mapviewlite;

import com.here.NativeBase;

/**
 * Represents the render style of a map polyline.
 *
 */
public final class MapPolylineStyle extends NativeBase {

    /**
     * Builds a style holding whatever make sets up natively. Color uses a long plus a PixelFormat
     * that says how to read it, and width is in pixels.
     */
    public MapPolylineStyle() {
        this(make(), null);
        cacheThisInstance();
    }

    /**
     * Wraps an existing native handle without calling cacheThisInstance. The second argument is
     * never read. The Disposer frees the handle through disposeNativeHandle.
     */
    public MapPolylineStyle(long nativeHandle, Object ignore) {
        super(nativeHandle, new Disposer() {
            @Override
            public void disposeNative(long handle) {
                disposeNativeHandle(handle);
            }
        });
    }
    private static native void disposeNativeHandle(long handle);
    private native void cacheThisInstance();

    /**
     * Sets the color information of the render style of a polyline.
     *
     * @param color The polyline color to be set.
     *
     * @param pixelFormat The pixel format of the passed argument.
     *
     */
    public native void setColor(long color, PixelFormat pixelFormat);
    /**
     * Returns the color information of the render style of a polyline.
     *
     * @param pixelFormat The pixel format according to which the color should be returned.
     *
     * @return The polyline color
     *
     */
    public native long getColor(PixelFormat pixelFormat);
    /**
     * Sets the polyline width in pixels.
     *
     * @param width The width of the polyline in pixels to be set.
     *
     */
    public native void setWidthInPixels(double width);
    /**
     * Returns the polyline width in pixels.
     *
     * @return The width in pixels
     *
     */
    public native double getWidthInPixels();
    /**
     * Sets the draw order of the render style of a map polyline.
     *
     * @param drawOrder The draw order value to be set.
     *
     */
    public native void setDrawOrder(long drawOrder);
    /**
     * Returns the draw order of the render style of a map polyline.
     *
     * @return The draw order value
     *
     */
    public native long getDrawOrder();

    /**
     * Returns the handle of a new native style object for the public constructor to wrap.
     */
    private static native long make();
}
