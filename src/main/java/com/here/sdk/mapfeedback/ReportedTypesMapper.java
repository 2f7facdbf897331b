/*
 * Converts core SDK values into the Reported* types that report data expects: a
 * MapMatchedLocation, GeoCoordinates, Location or Date each maps to one result type. The
 * conversion runs natively, so an instance must first be built from an SDKNativeEngine, which can
 * fail with ConstructionException.
 */
package com.here.sdk.mapfeedback;

import com.here.NativeBase;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.Location;
import com.here.sdk.core.engine.SDKNativeEngine;
import com.here.sdk.navigation.MapMatchedLocation;

import java.util.Date;

public final class ReportedTypesMapper extends NativeBase {
  /**
   * Separate from GapDetector.ConstructionErrorCode: SDK_ENGINE_ALREADY_DISPOSED is 3 here but 1
   * there, so the two must not be mixed by number.
   */
  public enum ConstructionErrorCode {
    SDK_NATIVE_ENGINE_NOT_CREATED(1),
    INTERNAL_ERROR(2),
    SDK_ENGINE_ALREADY_DISPOSED(3);

    public final int value;

    ConstructionErrorCode(int value) {
      this.value = value;
    }
  };

  public static final class ConstructionException extends Exception {
    public final ConstructionErrorCode error;

    public ConstructionException(ConstructionErrorCode error) {
      super(error.toString());
      this.error = error;
    }
  }

  public ReportedTypesMapper(SDKNativeEngine engine) throws ConstructionException {
    this(make(engine), null);
    // cacheThisInstance needs the wrapped handle, so it can only run after this(make(engine),
    // null) returns.
    cacheThisInstance();
  }

  /**
   * Wraps an existing native handle.
   */
  public ReportedTypesMapper(long handle, Object closureToken) {
    super(handle, new NativeBase.Disposer() {
      @Override
      public void disposeNative(long nativeHandle) {
        ReportedTypesMapper.disposeNativeHandle(nativeHandle);
      }
    });
  }

  private static native long make(SDKNativeEngine engine) throws ConstructionException;

  private native void cacheThisInstance();

  private static native void disposeNativeHandle(long nativeHandle);

  public native ReportedMapMatchedPosition reportedMapMatchedPositionFrom(
      MapMatchedLocation mapMatchedLocation);

  public native ReportedPoint reportedPointFrom(GeoCoordinates geoCoordinates);

  public native ReportedPosition reportedPositionFrom(Location location);

  public native ReportedLocalDateTime reportedLocalDateTimeFrom(Date date);
}
