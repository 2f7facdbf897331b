/*
 * Converts SDK location and time types into the Reported types of sensor feedback reports, each by
 * one static native call, so no instance is needed for a conversion.
 */
package com.here.sdk.sensorfeedback;

import com.here.NativeBase;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.Location;
import com.here.sdk.navigation.MapMatchedLocation;

import java.util.Date;

/**
 * @hide
 */
public final class ReportedTypesMapper extends NativeBase {
    /**
     * Only this handle constructor exists; its disposer releases the handle through
     * disposeNativeHandle.
     */
    public ReportedTypesMapper(long handle, Object helper) {
        super(handle, new Disposer() {
            @Override
            public void disposeNative(long handle) {
                disposeNativeHandle(handle);
            }
        });
    }

    private static native void disposeNativeHandle(long nativeHandle);

    public static native ReportedMapMatchedPosition reportedMapMatchedPositionFrom(MapMatchedLocation location);

    public static native ReportedPosition reportedPositionFrom(Location location);

    /**
     * Its result fits the ReportedPosition constructor.
     */
    public static native ReportedPoint reportedPointFrom(GeoCoordinates coordinates);

    public static native ReportedLocalDateTime reportedLocalDateTimeFrom(Date date);
}
