/*
 * Lets native code act as a WarningListener; onWarnings passes each list to native code.
 */
package com.here.sdk.warnerengine;

import com.here.NativeBase;

import java.util.List;

class WarningListenerImpl extends NativeBase implements WarningListener {

  public WarningListenerImpl(long handle, Object handlerOnOwningThread) {
    super(
        handle,
        new NativeBase.Disposer() {
          @Override
          public void disposeNative(long handle) {
            // Static, since the disposer is built in the super call, before any instance exists.
            disposeNativeHandle(handle);
          }
        });
  }

  @Override
  public native void onWarnings(List<Warning> warnings);

  private static native void disposeNativeHandle(long nativeHandle);
}
