package com.here.sdk.mapviewlite;

import com.here.NativeBase;
import com.here.sdk.core.GeoPolyline;
import com.here.sdk.core.Metadata;

/**
 * Represents a polyline that can be added to a {@link MapScene}.
 *
 * <p>Its geometry is given by a {@link GeoPolyline} and its appearance by a {@link MapPolylineStyle}.
 */
public final class MapPolyline extends NativeBase {

    /**
     * Creates the native polyline from the geometry and style, hands its handle to the wrapping
     * constructor, then calls cacheThisInstance. Only this constructor calls it, and the handle is
     * already stored when it runs.
     */
    public MapPolyline(GeoPolyline geoPolyline, MapPolylineStyle style) {
        this(make(geoPolyline, style), null);
        cacheThisInstance();
    }

    /**
     * Wraps an existing native handle and does not call cacheThisInstance. The second argument is
     * never read. The Disposer releases the handle through disposeNativeHandle.
     */
    public MapPolyline(long nativeHandle, Object ignore) {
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
     * Shows or hides the map polyline.
     *
     * @param newValue True to make map polyline visible, false otherwise.
     *
     */
    public native void setVisible(boolean newValue);
    /**
     * Returns true if the polyline is visible, false otherwise.
     *
     * @return Returns true if the polyline is visible, false otherwise.
     *
     */
    public native boolean isVisible();
    /**
     * Updates geometry of the existing polyline.
     *
     * @param polyline The new {@link com.here.sdk.core.GeoPolyline} representing the geographic geometry of this map polyline.
     *
     */
    public native void updateGeometry(GeoPolyline polyline);
    /**
     * Updates style of the existing polyline.
     *
     * @param style The new {@link com.here.sdk.mapviewlite.MapPolylineStyle} to be used for this map polyline.
     *
     */
    public native void updateStyle(MapPolylineStyle style);
    /**
     * Sets additional information associated with this map polyline.
     *
     * @param metadata The {@link com.here.sdk.core.Metadata} to be associated with this map polyline.
     *
     */
    public native void setMetadata(Metadata metadata);
    /**
     * Returns additional information associated with this map polyline.
     *
     * @return Returns additional information associated with this map polyline.
     *
     */
    public native Metadata getMetadata();

    /**
     * Returns the handle of a new native polyline, which the wrapping constructor passes to
     * NativeBase together with its Disposer.
     */
    private static native long make(GeoPolyline geoPolyline, MapPolylineStyle style);
}
