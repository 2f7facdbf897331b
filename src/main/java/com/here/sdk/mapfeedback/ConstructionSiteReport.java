/*
 * Wraps a native construction-site report built from ConstructionSiteReportData; as a
 * MapFeedbackReport it can be passed to MapFeedbackReporterEngine.enqueueReport.
 */
package com.here.sdk.mapfeedback;

import com.here.NativeBase;

public final class ConstructionSiteReport extends NativeBase implements MapFeedbackReport {
  public ConstructionSiteReport(ConstructionSiteReportData data) {
    // make is static because no instance exists before this(...) runs; cacheThisInstance is an
    // instance method, so it can only follow once the handle is wrapped.
    this(make(data), null);
    cacheThisInstance();
  }

  /**
   * Wraps an existing native handle.
   */
  public ConstructionSiteReport(long handle, Object closureToken) {
    super(handle, new NativeBase.Disposer() {
      @Override
      public void disposeNative(long nativeHandle) {
        ConstructionSiteReport.disposeNativeHandle(nativeHandle);
      }
    });
  }

  private static native long make(ConstructionSiteReportData data);

  private native void cacheThisInstance();

  private static native void disposeNativeHandle(long nativeHandle);
}
