package com.here.sdk.sensorfeedback;

import com.here.NativeBase;
import com.here.sdk.core.engine.SDKNativeEngine;

/**
* An engine to receive and queue sensorfeedback reports. These queued reports later can be send to the backend.
*/
/**
 * @hide
 */
public final class SensorFeedbackReporterEngine extends NativeBase {


    private static native void disposeNativeHandle(long nativeHandle);

    /**
     * @hide
     */
    public SensorFeedbackReporterEngine(long handle, Object helper) {
        super(handle, new Disposer() {
            @Override
            public void disposeNative(long handle) {
                disposeNativeHandle(handle);
            }
        });
    }

    /**
     * Each of these exceptions carries its error code, and its message is the code's name.
     */
    public static final class ConstructionException extends Exception {
        public final ConstructionErrorCode error;

        public ConstructionException(ConstructionErrorCode error) {
            super(error.toString());
            this.error = error;
        }
    }

    public static final class SendException extends Exception {
        public final SendErrorCode error;

        public SendException(SendErrorCode error) {
            super(error.toString());
            this.error = error;
        }
    }

    public static final class EnqueueException extends Exception {
        public final EnqueueErrorCode error;

        public EnqueueException(EnqueueErrorCode error) {
            super(error.toString());
            this.error = error;
        }
    }

    private static native long make(SDKNativeEngine context, String apikey, String refId) throws ConstructionException;

    /**
     * If make() throws, super is never reached and no disposer is registered.
     */
    public SensorFeedbackReporterEngine(SDKNativeEngine context, String apikey, String refId) throws ConstructionException {
        this(make(context, apikey, refId), null);
        // This is skipped whenever construction throws, so it runs only for a wrapped handle.
        cacheThisInstance();
    }
    private native void cacheThisInstance();

    private static native long makeWithReferenceId(SDKNativeEngine context, String apikey, String refId, String referenceId) throws ConstructionException;

    /**
     * Same as the three-argument constructor, but it also passes referenceId to native creation.
     */
    public SensorFeedbackReporterEngine(SDKNativeEngine context, String apikey, String refId, String referenceId) throws ConstructionException {
        this(makeWithReferenceId(context, apikey, refId, referenceId), null);
        cacheThisInstance();
    }

    /**
     * Queue a sensorfeedback report for sending to server.
     */
    public native void enqueueReport(SensorFeedbackReport sensorFeedbackReport) throws EnqueueException;

    /**
     * Queue jpeg image for sending to server.
     */
    public native String enqueueImage(byte[] jpegImage) throws EnqueueException;

    /**
     * Immediately try to send the currently queued reports.
     *
     * <p>Note: you normally don't have to call this function, the SensorFeedbackReporterEngine will decide that
     * when it should send the queued reports by itself. Use in case you have a special case in mind
     * for when you want to override that decision to send the messages immediately.
     */
    public native void sendQueuedReports() throws SendException;

    /**
     * Immediately try to send the currently queued images.
     *
     * <p>Note: you normally don't have to call this function, the SensorFeedbackReporterEngine will decide that
     * when it should send the queued images by itself. Use in case you have a special case in mind for
     * when you want to override that decision to send the images immediately.
     */
    public native void sendQueuedImages() throws SendException;

    /**
     * Number of reports queued.
     */
    public native int queuedReportsCount();

    /**
     * Sets vehicle type.
     */
    public native void setVehicleType(ReportedVehicleType reportedVehicleType);

    /**
     * Sets model id.
     */
    public native void setModelId(String modelId);

    /**
     * Codes start at 1. SDK_NATIVE_ENGINE_NOT_CREATED and SDK_ENGINE_ALREADY_DISPOSED tell a
     * missing engine apart from a disposed one. These numbers differ from GapDetector's codes,
     * where SDK_ENGINE_ALREADY_DISPOSED is 1.
     */
    public enum ConstructionErrorCode {
        SDK_NATIVE_ENGINE_NOT_CREATED(1),
        INTERNAL_ERROR(2),
        SDK_ENGINE_ALREADY_DISPOSED(3);

        public final int value;

        ConstructionErrorCode(int value) {
            this.value = value;
        }
    }
    /**
     * ENGINE_SETUP_INCOMPLETE is 3 here but 4 in EnqueueErrorCode, so compare constants, not
     * numbers, across the two enums.
     */
    public enum SendErrorCode {
        UNKNOWN_ERROR(1),
        NETWORK_ERROR(2),
        ENGINE_SETUP_INCOMPLETE(3);

        public final int value;

        SendErrorCode(int value) {
            this.value = value;
        }
    }
    /**
     * Codes start at 1, so no constant holds 0.
     */
    public enum EnqueueErrorCode {
        INVALID_OBJECT(1),
        UNKNOWN_REPORT_TYPE(2),
        EMPTY_IMAGE(3),
        ENGINE_SETUP_INCOMPLETE(4),
        REPORT_CONSTRAINTS_NOT_MET(5);

        public final int value;

        EnqueueErrorCode(int value) {
            this.value = value;
        }
    }
}
