/*
 * Wraps a native detector that takes road-work object sightings and speed-sign sightings and later
 * yields ConstructionSiteGap and SpeedLimitGap results. Construction needs an SDKNativeEngine and
 * may fail with ConstructionException. configure takes a GapDetectorConfig, and every input and
 * output method goes through the same native instance.
 */
package com.here.sdk.mapfeedback;

import com.here.NativeBase;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.engine.SDKNativeEngine;

import java.util.List;

public final class GapDetector extends NativeBase {
  public enum ConstructionErrorCode {
    SDK_ENGINE_ALREADY_DISPOSED(1),
    INTERNAL_ERROR(2);

    public final int value;

    ConstructionErrorCode(int value) {
      this.value = value;
    }
  };

  public static final class ConstructionException extends Exception {
    public final ConstructionErrorCode error;

    public ConstructionException(ConstructionErrorCode error) {
      // The message is the constant's name, e.g. "INTERNAL_ERROR"; callers that branch on the
      // cause should read error rather than parse the message.
      super(error.toString());
      this.error = error;
    }
  }

  public GapDetector(SDKNativeEngine engine) throws ConstructionException {
    // make runs before any instance exists, which is why it is static; if it throws, construction
    // stops before cacheThisInstance is reached.
    this(make(engine), null);
    cacheThisInstance();
  }

  /**
   * Wraps an existing native handle.
   */
  public GapDetector(long handle, Object closureToken) {
    super(handle, new NativeBase.Disposer() {
      @Override
      public void disposeNative(long nativeHandle) {
        GapDetector.disposeNativeHandle(nativeHandle);
      }
    });
  }

  private static native long make(SDKNativeEngine engine) throws ConstructionException;

  private native void cacheThisInstance();

  private static native void disposeNativeHandle(long nativeHandle);

  public native void configure(GapDetectorConfig config);

  public native void constructionSiteObserved(List<RoadWorkObject> aObjects);

  public native ConstructionSiteGap popConstructionSiteGap(
      long aTimeout, double aMergeDistanceInput, double aGapDetectionForkDistanceInput);

  public native SpeedLimitGap popSpeedLimitGap(
      long aTimeout, double aMergeDistanceInput, double aGapDetectionForkDistanceInput);

  public native void speedSignObserved(
      long aTimestamp,
      double aSpeedKph,
      GeoCoordinates aGlobalPosition,
      double aGlobalHeadingDegrees,
      BoundingBox aImageBoundingBox,
      long aImageHandle);
}
