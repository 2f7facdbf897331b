/*
 * Wraps a native engine that queues reports and images and then sends them. It is built from an
 * SDKNativeEngine with a client id and secret, optionally plus an hrn, and construction can fail
 * with EngineStateException. sendQueuedReports and sendQueuedImages report failure by throwing
 * SendException, while the async variants also hand a SendErrorCode to a SendCallback. Each
 * failure area has its own enum and exception pair, and each exception's message is the constant's
 * name.
 */
package com.here.sdk.mapfeedback;

import com.here.NativeBase;
import com.here.sdk.core.engine.SDKNativeEngine;

public final class MapFeedbackReporterEngine extends NativeBase {
  /**
   * Because this is a functional interface, a lambda taking a SendErrorCode can be passed to
   * asyncSendQueuedReports or asyncSendQueuedImages.
   */
  @FunctionalInterface
  public interface SendCallback {
    void apply(SendErrorCode error);
  }

  /**
   * Wraps a callback held on the native side; apply is implemented natively, so a call from Java
   * hands the error code to that native callback.
   */
  public static class SendCallbackImpl extends NativeBase implements SendCallback {
    /**
     * Wraps an existing native handle.
     */
    public SendCallbackImpl(long handle, Object closureToken) {
      super(handle, new NativeBase.Disposer() {
        @Override
        public void disposeNative(long nativeHandle) {
          SendCallbackImpl.disposeNativeHandle(nativeHandle);
        }
      });
    }

    private static native void disposeNativeHandle(long nativeHandle);

    @Override
    public native void apply(SendErrorCode error);
  }

  public enum EngineStateErrorCode {
    /**
     * Values start at 1 and follow declaration order, so SDK_ENGINE_ALREADY_DISPOSED carries 3.
     */
    SDK_NATIVE_ENGINE_NOT_CREATED(1),
    INTERNAL_ERROR(2),
    SDK_ENGINE_ALREADY_DISPOSED(3);

    public final int value;

    EngineStateErrorCode(int value) {
      this.value = value;
    }
  };

  public static final class EngineStateException extends Exception {
    public final EngineStateErrorCode error;

    public EngineStateException(EngineStateErrorCode error) {
      super(error.toString());
      this.error = error;
    }
  }

  public enum EnqueueErrorCode {
    INVALID_OBJECT(1),
    UNKNOWN_REPORT_TYPE(2),
    EMPTY_IMAGE(3),
    /**
     * ENGINE_SETUP_INCOMPLETE is 4 here but 3 in SendErrorCode, so codes must be compared within
     * their own enum, never by number across enums.
     */
    ENGINE_SETUP_INCOMPLETE(4),
    REPORT_CONSTRAINTS_NOT_MET(5),
    ENGINE_DISPOSED(6);

    public final int value;

    EnqueueErrorCode(int value) {
      this.value = value;
    }
  };

  public static final class EnqueueException extends Exception {
    public final EnqueueErrorCode error;

    public EnqueueException(EnqueueErrorCode error) {
      super(error.toString());
      this.error = error;
    }
  }

  public enum SendErrorCode {
    UNKNOWN_ERROR(1),
    NETWORK_ERROR(2),
    ENGINE_SETUP_INCOMPLETE(3),
    ENGINE_DISPOSED(4);

    public final int value;

    SendErrorCode(int value) {
      this.value = value;
    }
  };

  public static final class SendException extends Exception {
    public final SendErrorCode error;

    public SendException(SendErrorCode error) {
      super(error.toString());
      this.error = error;
    }
  }

  public MapFeedbackReporterEngine(
      SDKNativeEngine engine, String clientId, String clientSecret)
      throws EngineStateException {
    // make is static because it runs before the object exists; if it throws, cacheThisInstance is
    // never called.
    this(make(engine, clientId, clientSecret), null);
    cacheThisInstance();
  }

  public MapFeedbackReporterEngine(
      SDKNativeEngine engine,
      String clientId,
      String clientSecret,
      String hrn)
      throws EngineStateException {
    // The hrn goes to makeWithReferenceId; otherwise construction follows the same order as the
    // three-argument constructor.
    this(makeWithReferenceId(engine, clientId, clientSecret, hrn), null);
    cacheThisInstance();
  }

  /**
   * Wraps an existing native handle.
   */
  public MapFeedbackReporterEngine(long handle, Object closureToken) {
    super(handle, new NativeBase.Disposer() {
      @Override
      public void disposeNative(long nativeHandle) {
        MapFeedbackReporterEngine.disposeNativeHandle(nativeHandle);
      }
    });
  }

  private static native long make(
      SDKNativeEngine engine, String clientId, String clientSecret)
      throws EngineStateException;

  private static native long makeWithReferenceId(
      SDKNativeEngine engine,
      String clientId,
      String clientSecret,
      String hrn)
      throws EngineStateException;

  private native void cacheThisInstance();

  private static native void disposeNativeHandle(long nativeHandle);

  public native void setModelId(String modelId) throws EngineStateException;

  public native void setVehicleType(ReportedVehicleType vehicleType)
      throws EngineStateException;

  public native int queuedReportsCount() throws EngineStateException;

  /**
   * Takes the interface type, so a ConstructionSiteReport, a LanesReport or a
   * MapFeedbackReportImpl can be queued.
   */
  public native void enqueueReport(MapFeedbackReport report) throws EnqueueException;

  public native String enqueueImage(byte[] image) throws EnqueueException;

  public native void sendQueuedReports() throws SendException;

  public native void sendQueuedImages() throws SendException;

  /**
   * The checked SendException and the callback's SendErrorCode are separate paths, so callers must
   * handle both.
   */
  public native void asyncSendQueuedReports(SendCallback aCallback) throws SendException;

  public native void asyncSendQueuedImages(SendCallback aCallback) throws SendException;
}
