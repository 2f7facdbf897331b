/*
 * Exposes a native object as a CustomWarningProvider; getWarnings runs entirely in native code.
 */
package com.here.sdk.warnerengine;

import com.here.NativeBase;
import com.here.sdk.mapdata.SegmentData;

import java.util.List;

class CustomWarningProviderImpl extends NativeBase implements CustomWarningProvider {

  public CustomWarningProviderImpl(long handle, Object handlerOnOwningThread) {
    super(
        handle,
        new NativeBase.Disposer() {
          @Override
          public void disposeNative(long handle) {
            // Must be static, because the disposer is built inside the super call, where no
            // instance of this class exists yet.
            disposeNativeHandle(handle);
          }
        });
  }

  @Override
  public native List<CustomWarning> getWarnings(
      SegmentData positioned, SegmentData predicted);

  private static native void disposeNativeHandle(long nativeHandle);
}
