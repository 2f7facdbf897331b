/*
 * Exposes a native object as a LaneDecreaseWarningListener, so each warning update goes to native
 * code.
 */
package com.here.sdk.warnerengine;

import com.here.NativeBase;

class LaneDecreaseWarningListenerImpl extends NativeBase implements LaneDecreaseWarningListener {

  public LaneDecreaseWarningListenerImpl(long handle, Object handlerOnOwningThread) {
    super(
        handle,
        new NativeBase.Disposer() {
          @Override
          public void disposeNative(long handle) {
            // Static, because the disposer is created inside the super call, where no instance
            // exists yet.
            disposeNativeHandle(handle);
          }
        });
  }

  @Override
  public native void onLaneDecreaseWarningUpdated(LaneDecreaseWarning laneDecreaseWarning);

  private static native void disposeNativeHandle(long nativeHandle);
}
