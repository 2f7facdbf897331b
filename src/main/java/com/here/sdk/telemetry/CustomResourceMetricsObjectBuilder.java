package com.here.sdk.telemetry;

import com.here.NativeBase;

public final class CustomResourceMetricsObjectBuilder extends NativeBase {

    /**
     * Values start at 1, so value never equals ordinal(); map codes through value, not ordinal().
     */
    public enum ErrorCode {
        /**
         * Data build error.
         */
        BUILD_ERROR(1),
        /**
         * Internal SDK error.
         */
        UNKNOWN_ERROR(2);

        public final int value;

        ErrorCode(int value) {
            this.value = value;
        }
    }

    /**
     * Exception that is thrown if an error occurs.
     */
    public static final class BuildException extends Exception {

        /**
         * The error code.
         */
        public final ErrorCode error;

        /**
         * Exception initialization.
         *
         * @param error error code
         */
        public BuildException(ErrorCode error) {
            // The message is the constant's name, such as BUILD_ERROR; a null error throws
            // NullPointerException here.
            super(error.toString());
            this.error = error;
        }
    }

    /**
     * Create a default instance of CustomResourceMetricsObjectBuilder.
     */
    public CustomResourceMetricsObjectBuilder() {
        // create() supplies a new native handle; the null disposer is ignored by the two-argument
        // constructor.
        this(CustomResourceMetricsObjectBuilder.create(), null);
        // Runs only after the delegated constructor has stored the handle.
        cacheThisInstance();
    }

    /**
     * Constructor.
     * @param handleNativePointer Native handle.
     * @param nativeHandleDisposer Native handle disposer.
     */
    @SuppressWarnings("unused")
    public CustomResourceMetricsObjectBuilder(long handleNativePointer, Object nativeHandleDisposer) {
        // Whatever disposer is passed in, the handle is always released through this class's
        // disposeNativeHandle.
        super(handleNativePointer, new CustomResourceMetricsObjectBuilder.Disposer() {
            @Override
            public void disposeNative(long pointer) {
                disposeNativeHandle(pointer);
            }
        });
    }

    /**
     * Create KeyValue to builder.
     *
     * @param key Name of the attribute.
     * @param value Value of the attribute.
     *
     * @return Instance of itself.
     */
    public native CustomResourceMetricsObjectBuilder withKeyValue(String key, String value);

    /**
     * Build and insert CustomResourceMetricsObject into ResourceMetricsWrapper.
     *
     * @param objects ResourceMetricsWrapper for insert.
     *
     */
    public native void buildInto(ResourceMetricsWrapper objects) throws BuildException;

    private static native long create();

    private static native void disposeNativeHandle(long handle);

    private native void cacheThisInstance();
}
