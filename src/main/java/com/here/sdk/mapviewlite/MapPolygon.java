package com.here.sdk.mapviewlite;

import com.here.NativeBase;
import com.here.sdk.core.GeoPolygon;
import com.here.sdk.core.Metadata;

/**
 * Represents a polygon that can be added to a {@link MapScene}.
 *
 * <p>Its geometry is given by a {@link GeoPolygon} and its appearance by a {@link MapPolygonStyle}.
 */
public final class MapPolygon extends NativeBase {

    /**
     * Creates the native polygon from the geometry and style, hands its handle to the wrapping
     * constructor, then calls cacheThisInstance. Only this constructor calls it; Java requires the
     * delegating call first, so the handle is already stored when it runs.
     */
    public MapPolygon(GeoPolygon polygon, MapPolygonStyle style) {
        this(make(polygon, style), null);
        cacheThisInstance();
    }

    /**
     * Wraps an existing native handle and does not call cacheThisInstance. The second argument is
     * never read. The Disposer releases the handle through disposeNativeHandle.
     */
    public MapPolygon(long nativeHandle, Object ignore) {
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
     * Shows or hides the map polygon.
     *
     * @param visible True to make map polygon visible, false otherwise.
     *
     */
    public native void setVisible(boolean visible);
    /**
     * Returns true if the polygon is visible, false otherwise.
     *
     * @return Returns true if the polygon is visible, false otherwise.
     *
     */
    public native boolean isVisible();
    /**
     * Updates geometry of the existing polygon.
     *
     * @param geoPolygon The new {@link com.here.sdk.core.GeoPolygon} representing the geographic geometry of this map polygon.
     *
     */
    public native void updateGeometry(GeoPolygon geoPolygon);
    /**
     * Updates style of the existing polygon.
     *
     * @param mapPolygonStyle The new {@link com.here.sdk.mapviewlite.MapPolygonStyle} to be used for this map polygon.
     *
     */
    public native void updateStyle(MapPolygonStyle mapPolygonStyle);
    /**
     * Sets additional information associated with this map polygon.
     *
     * @param metadata The {@link com.here.sdk.core.Metadata} to be associated with this map polygon.
     *
     */
    public native void setMetadata(Metadata metadata);
    /**
     * Returns additional information associated with this map polygon.
     *
     * @return Returns additional information associated with this map polygon.
     *
     */
    public native Metadata getMetadata();

    /**
     * Returns the handle of a new native polygon, which the wrapping constructor passes to
     * NativeBase together with its Disposer.
     */
    private static native long make(GeoPolygon polygon, MapPolygonStyle style);
}
