package com.here.sdk.venue.routing;

import com.here.NativeBase;

/**
 * Manoeuvre for indoor routing. Such a manoeuvre can have up to three actions: enter a space, leave
 * a space and a level change action.
 */
public final class IndoorManeuver extends NativeBase {

  /**
   * Wraps a native handle. Only the static disposer below releases it.
   */
  public IndoorManeuver(long handle, Object handlerOnOwningThread) {
    super(
        handle,
        new NativeBase.Disposer() {
          @Override
          public void disposeNative(long handle) {
            disposeNativeHandle(handle);
          }
        });
  }

  /**
   * Provides the indoor action for entering a space.
   *
   * @return the indoor action for entering a space.
   */
  public native IndoorSpaceAction getEnterAction();

  /**
   * Provides the indoor action for leaving a space.
   *
   * @return the indoor action for leaving a space.
   */
  public native IndoorSpaceAction getLeaveAction();

  /**
   * Provides the action for changing levels.
   *
   * @return the action for changing levels.
   */
  public native IndoorLevelChangeAction getLevelChangeAction();

  /**
   * Converts a feature string to {@link IndoorFeatures}.
   *
   * @param indoorFeature The feature to be converted.
   */
  public static native IndoorFeatures toIndoorFeature(String indoorFeature);

  /**
   * Releases the native maneuver for the given handle.
   */
  private static native void disposeNativeHandle(long nativeHandle);
}
