package com.here.sdk.mapviewlite;

import com.here.NativeBase;

/**
 * Represents the render style of a map polygon.
 *
 */
public final class MapPolygonStyle extends NativeBase {

    /**
     * Builds a style holding whatever make sets up natively; no field is set from Java. Colors are
     * a long read according to the PixelFormat passed with it, and getters report in the format
     * requested.
     */
    public MapPolygonStyle() {
        this(make(), null);
        cacheThisInstance();
    }

    /**
     * Wraps an existing native handle without calling cacheThisInstance. The second argument is
     * never read, and the Disposer frees the handle through disposeNativeHandle.
     */
    public MapPolygonStyle(long nativeHandle, Object ignore) {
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
     * Sets the stroke color.
     *
     * @param color The stroke color.
     *
     * @param pixelFormat The pixel format of the passed argument.
     *
     */
    public native void setStrokeColor(long color, PixelFormat pixelFormat);
    /**
     * Returns the stroke color.
     *
     * @param pixelFormat The pixel format according to which the color should be returned.
     *
     * @return The stroke color
     *
     */
    public native long getStrokeColor(PixelFormat pixelFormat);
    /**
     * Sets the stroke width in pixels.
     *
     * @param strokeWidthInPixels The stroke width in pixels.
     *
     */
    public native void setStrokeWidthInPixels(double strokeWidthInPixels);
    /**
     * Returns the stroke width in pixels.
     *
     * @return The stroke width in pixels
     *
     */
    public native double getStrokeWidthInPixels();
    /**
     * Sets the fill color.
     *
     * @param color The fill color.
     *
     * @param pixelFormat The pixel format of the passed argument.
     *
     */
    public native void setFillColor(long color, PixelFormat pixelFormat);
    /**
     * Returns the fill color.
     *
     * @param pixelFormat The pixel format according to which the color should be returned.
     *
     * @return The fill color
     *
     */
    public native long getFillColor(PixelFormat pixelFormat);
    /**
     * The draw order value.
     *
     * @param drawOrder The draw order value.
     *
     */
    public native void setDrawOrder(long drawOrder);
    /**
     * The draw order value.
     *
     * @return The draw order value.
     *
     */
    public native long getDrawOrder();

    /**
     * Returns the handle of a new native style object for the public constructor to wrap.
     */
    private static native long make();
}
