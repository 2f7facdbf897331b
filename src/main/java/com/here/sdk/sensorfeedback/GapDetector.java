package com.here.sdk.sensorfeedback;

import com.here.NativeBase;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.engine.SDKNativeEngine;

import java.util.List;

// A gap detection engine for the generation of feedback about possible gaps in the map data.
// The application will send events to the service indicating the various sign objects are observed
// and the service will use its knowledge about the map as well as about previous observations to
// determine whether a gap in the map data exists and if yes which type of gap it is.
//
// Gap detections should be used as sparingly as possible and only when there is a high confidence
// that a gap is really existing. Consequently, the application's sensors need to be fairly reliable
// at detecting signs and the application developer needs to make sure to only send the events to
// the engine that deserve to produce a gap detection.
public final class GapDetector extends NativeBase {


    private static native void disposeNativeHandle(long nativeHandle);

    /**
     * @hide
     */
    public GapDetector(long handle, Object helper) {
        super(handle, new Disposer() {
            @Override
            public void disposeNative(long handle) {
                disposeNativeHandle(handle);
            }
        });
    }

    /**
     * Holds the code for why native construction failed. The exception message is the code's name.
     */
    public static final class ConstructionException extends Exception {
        public final ConstructionErrorCode error;

        public ConstructionException(ConstructionErrorCode error) {
            super(error.toString());
            this.error = error;
        }
    }

    /**
     * If make() throws, super is never reached and no disposer is registered, so a failed
     * construction leaves nothing to release.
     */
    public GapDetector(SDKNativeEngine context) throws ConstructionException {
        this(make(context), null);
        // This is reached only once make() has returned and the handle is wrapped.
        cacheThisInstance();
    }

    private static native long make(SDKNativeEngine context) throws ConstructionException;

    private native void cacheThisInstance();


    /**
     * Function to be called by the application every time it has detected a speed limit sign in the
     * neighborhood.
     *
     * <p>All of the information will be taken into account when deciding whether or not to produce
     * a speed limit gap detection, it's generally recommended to provide high accuracy values from
     * the detection. Detected gaps are retrieved with popSpeedLimitGap.
     */
    public native void speedSignObserved(long speed, double confidence, GeoCoordinates position, double accuracy, long timestamp);

    /**
     * If a gap was detected by construction site detections, it will be returned by this function.
     * In case no gaps should be detected, it will return a null result.
     */
    public native ConstructionSiteGap constructionSiteObserved(List<RoadWorkObject> detections);

    /**
     * If a gap was detected by speed limit detections, it will be returned by this function. In
     * case no gaps should be detected, it will return a null result.
     */
    public native SpeedLimitGap popSpeedLimitGap(long pointInTimeOfPosition,
            double expectedSpeedLimitConfidence, double expectedSpeedLimitAccuracy);

    /**
     * Codes start at 1, so no constant holds 0. These values are separate from the reporter
     * engine's construction codes.
     */
    public enum ConstructionErrorCode {
        SDK_ENGINE_ALREADY_DISPOSED(1),
        INTERNAL_ERROR(2);

        public final int value;

        ConstructionErrorCode(int value) {
            this.value = value;
        }
    }
}
