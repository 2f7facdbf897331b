package com.here.sdk.telemetry;

import com.here.NativeBase;

public final class PlatformResourceMetricsObjectBuilder extends NativeBase {

    /**
     * Explicit values 1 and 2 differ from ordinal() (0 and 1), so convert codes through value.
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
            // The enum's default toString gives the constant name as the message; passing null
            // fails with NullPointerException before the field is set.
            super(error.toString());
            this.error = error;
        }
    }

    /**
     * Create a default instance of PlatformResourceMetricsObjectBuilder.
     */
    public PlatformResourceMetricsObjectBuilder() {
        // The handle comes from create(); the second argument is null because the two-argument
        // constructor never reads it.
        this(PlatformResourceMetricsObjectBuilder.create(), null);
        // Called after this(...) returns, so the handle is already in place.
        cacheThisInstance();
    }

    /**
     * Constructor.
     * @param handleNativePointer Native handle.
     * @param nativeHandleDisposer Native handle disposer.
     */
    @SuppressWarnings("unused")
    public PlatformResourceMetricsObjectBuilder(long handleNativePointer, Object nativeHandleDisposer) {
        // The supplied nativeHandleDisposer is discarded; release always goes through
        // disposeNativeHandle.
        super(handleNativePointer, new Disposer() {
            @Override
            public void disposeNative(long pointer) {
                disposeNativeHandle(pointer);
            }
        });
    }

    /**
     * Create sdkPlatform to builder.
     *
     * @param sdkPlatform sdkPlatform attribute.
     *
     * @return Instance of itself.
     */
    public native PlatformResourceMetricsObjectBuilder withSdkPlatform(String sdkPlatform);

    /**
     * Create language platform to builder.
     *
     * @param language Language attribute.
     *
     * @return Instance of itself.
     */
    public native PlatformResourceMetricsObjectBuilder withLanguage(String language);

    /**
     * Create sdkPlatformVersion to builder.
     *
     * @param sdkPlatformVersion - sdkPlatformVersion attribute.
     *
     * @return Instance of itself.
     */
    public native PlatformResourceMetricsObjectBuilder withSdkPlatformVersion(String sdkPlatformVersion);

    /**
     * Build and insert PlatformResourceMetricsObject into ResourceMetricsWrapper.
     *
     * @param objects ResourceMetricsWrapper for insert.
     *
     */
    public native void buildInto(ResourceMetricsWrapper objects) throws BuildException;

    private static native long create();

    private static native void disposeNativeHandle(long handle);

    private native void cacheThisInstance();
}
