/*
 * Package-private report wrapper that has only the handle-taking constructor and no make, so
 * instances come only from an existing native handle, never from report data.
 */
package com.here.sdk.mapfeedback;

import com.here.NativeBase;

class MapFeedbackReportImpl extends NativeBase implements MapFeedbackReport {
  /**
   * Wraps an existing native handle.
   */
  public MapFeedbackReportImpl(long handle, Object closureToken) {
    super(handle, new NativeBase.Disposer() {
      @Override
      public void disposeNative(long nativeHandle) {
        MapFeedbackReportImpl.disposeNativeHandle(nativeHandle);
      }
    });
  }

  private static native void disposeNativeHandle(long nativeHandle);
}
