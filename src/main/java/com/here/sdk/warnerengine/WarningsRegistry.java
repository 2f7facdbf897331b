package com.here.sdk.warnerengine;

import com.here.NativeBase;
import com.here.sdk.navigation.BorderCrossingWarning;
import com.here.sdk.navigation.DangerZoneWarning;
import com.here.sdk.navigation.EnvironmentalZoneWarning;
import com.here.sdk.navigation.LowSpeedZoneWarning;
import com.here.sdk.navigation.RailwayCrossingWarning;
import com.here.sdk.navigation.RealisticViewWarning;
import com.here.sdk.navigation.RoadSignWarning;
import com.here.sdk.navigation.SafetyCameraWarning;
import com.here.sdk.navigation.SchoolZoneWarning;
import com.here.sdk.navigation.TollStop;
import com.here.sdk.navigation.TrafficMergeWarning;
import com.here.sdk.navigation.TruckRestrictionWarning;

/**
 *  Warnings registry helper methods.
*/
public final class WarningsRegistry extends NativeBase  {
/**
 * @param handle A native handle
 * @param nativeTypeTag An unused type tag
*/
public WarningsRegistry(long handle, @SuppressWarnings("unused") Object nativeTypeTag) {
  // The disposer captures only the static disposeNativeHandle, never this instance, so NativeBase
  // can run it after the wrapper becomes unreachable; an anonymous Disposer that called an
  // instance method would keep the wrapper alive and the native object would never be released.
  super(handle, new Disposer() { @Override public void disposeNative(long handle) { disposeNativeHandle(handle); } });
}

    /**
     * @param warning A custom warning.
     */
    public native void addCustomWarning(CustomWarning warning);

    /**
     * Retrieves the custom warning, if stored in this registry.
     *
     * @param warning A warning object.
     * @return Optional object containing the warning, if it was found.
     */
    public native CustomWarning getCustomWarning(Warning warning);

    /**
     * Clears custom warnings.
     */
    public native void clearCustomWarnings();

    /**
     * @param warning A border crossing warning.
     */
    public native void addBorderCrossingWarning(BorderCrossingWarning warning);

    /**
     * @param warning A warning object.
     * @return Optional object containing the warning, if it was found.
     */
    public native BorderCrossingWarning getBorderCrossingWarning(Warning warning);

    /**
     * Clears border crossing warnings.
     */
    public native void clearBorderCrossingWarnings();

    /**
     * @param warning A danger zone warning.
     */
    public native void addDangerZoneWarning(DangerZoneWarning warning);

    /**
     * @param warning A warning object.
     * @return Optional object containing the warning, if it was found.
     */
    public native DangerZoneWarning getDangerZoneWarning(Warning warning);

    /**
     * Clears danger zone warnings.
     */
    public native void clearDangerZoneWarnings();

    /**
     * @param warning An environmental zone warning.
     */
    public native void addEnvironmentalZoneWarning(EnvironmentalZoneWarning warning);

    /**
     * @param warning A warning object.
     * @return Optional object containing the warning, if it was found.
     */
    public native EnvironmentalZoneWarning getEnvironmentalZoneWarning(Warning warning);

    /**
     * Clears environmental zone warnings.
     */
    public native void clearEnvironmentalZoneWarnings();

    /**
     * @param warning A lane decrease warning.
     */
    public native void addLaneDecreaseWarning(LaneDecreaseWarning warning);

    /**
     * @param warning A warning object.
     * @return Optional object containing the warning, if it was found.
     */
    public native LaneDecreaseWarning getLaneDecreaseWarning(Warning warning);

    /**
     * Clears lane decrease warnings.
     */
    public native void clearLaneDecreaseWarnings();

    /**
     * @param warning A low speed zone warning.
     */
    public native void addLowSpeedZoneWarning(LowSpeedZoneWarning warning);

    /**
     * @param warning A warning object.
     * @return Optional object containing the warning, if it was found.
     */
    public native LowSpeedZoneWarning getLowSpeedZoneWarning(Warning warning);

    /**
     * Clears low speed zone warnings.
     */
    public native void clearLowSpeedZoneWarnings();

    /**
     * @param warning A railway crossing warning.
     */
    public native void addRailwayCrossingWarning(RailwayCrossingWarning warning);

    /**
     * @param warning A warning object.
     * @return Optional object containing the warning, if it was found.
     */
    public native RailwayCrossingWarning getRailwayCrossingWarning(Warning warning);

    /**
     * Clears railway crossing warnings.
     */
    public native void clearRailwayCrossingWarnings();

    /**
     * @param warning A realistic view warning.
     */
    public native void addRealisticViewWarning(RealisticViewWarning warning);

    /**
     * @param warning A warning object.
     * @return Optional object containing the warning, if it was found.
     */
    public native RealisticViewWarning getRealisticViewWarning(Warning warning);

    /**
     * Clears realistic view warnings.
     */
    public native void clearRealisticViewWarnings();

    /**
     * @param warning A road sign warning.
     */
    public native void addRoadSignWarning(RoadSignWarning warning);

    /**
     * @param warning A warning object.
     * @return Optional object containing the warning, if it was found.
     */
    public native RoadSignWarning getRoadSignWarning(Warning warning);

    /**
     * Clears road sign warnings.
     */
    public native void clearRoadSignWarnings();

    /**
     * @param warning A safety camera warning.
     */
    public native void addSafetyCameraWarning(SafetyCameraWarning warning);

    /**
     * @param warning A warning object.
     * @return Optional object containing the warning, if it was found.
     */
    public native SafetyCameraWarning getSafetyCameraWarning(Warning warning);

    /**
     * Clears safety camera warnings.
     */
    public native void clearSafetyCameraWarnings();

    /**
     * @param warning A school zone warning.
     */
    public native void addSchoolZoneWarning(SchoolZoneWarning warning);

    /**
     * @param warning A warning object.
     * @return Optional object containing the warning, if it was found.
     */
    public native SchoolZoneWarning getSchoolZoneWarning(Warning warning);

    /**
     * Clears school zone warnings.
     */
    public native void clearSchoolZoneWarnings();

    /**
     * @param warning A toll stop warning.
     */
    public native void addTollStopWarning(TollStop warning);

    /**
     * @param warning A warning object.
     * @return Optional object containing the warning, if it was found.
     */
    public native TollStop getTollStopWarning(Warning warning);

    /**
     * Clears toll stop warnings.
     */
    public native void clearTollStopWarnings();

    /**
     * @param warning A traffic merge warning.
     */
    public native void addTrafficMergeWarning(TrafficMergeWarning warning);

    /**
     * @param warning A warning object.
     * @return Optional object containing the warning, if it was found.
     */
    public native TrafficMergeWarning getTrafficMergeWarning(Warning warning);

    /**
     * Clears traffic merge warnings.
     */
    public native void clearTrafficMergeWarnings();

    /**
     * @param warning A truck restriction warning.
     */
    public native void addTruckRestrictionWarning(TruckRestrictionWarning warning);

    /**
     * @param warning A warning object.
     * @return Optional object containing the warning, if it was found.
     */
    public native TruckRestrictionWarning getTruckRestrictionWarning(Warning warning);

    /**
     * Clears truck restriction warnings.
     */
    public native void clearTruckRestrictionWarnings();

    /**
     * Static so the disposer can free the native registry from the handle value alone, without
     * needing the Java wrapper to exist; each handle is meant to be passed here once, by the
     * disposer registered in the constructor.
     */
    private static native void disposeNativeHandle(long nativeHandle);

}
