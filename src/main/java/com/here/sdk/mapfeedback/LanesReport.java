/*
 * Wraps a native lane report made from LanesReportData; it follows the same make, wrap,
 * cacheThisInstance sequence as ConstructionSiteReport and can be enqueued as a MapFeedbackReport.
 */
package com.here.sdk.mapfeedback;

import com.here.NativeBase;

public final class LanesReport extends NativeBase implements MapFeedbackReport {
  public LanesReport(LanesReportData data) {
    this(make(data), null);
    cacheThisInstance();
  }

  /**
   * Wraps an existing native handle.
   */
  public LanesReport(long handle, Object closureToken) {
    super(handle, new NativeBase.Disposer() {
      @Override
      public void disposeNative(long nativeHandle) {
        LanesReport.disposeNativeHandle(nativeHandle);
      }
    });
  }

  private static native long make(LanesReportData data);

  private native void cacheThisInstance();

  private static native void disposeNativeHandle(long nativeHandle);
}
