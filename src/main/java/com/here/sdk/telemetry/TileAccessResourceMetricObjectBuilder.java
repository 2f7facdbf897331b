package com.here.sdk.telemetry;

import com.here.NativeBase;

public final class TileAccessResourceMetricObjectBuilder extends NativeBase {

    /**
     * Codes start at 1, so value is always ordinal() + 1; use value, not ordinal(), when
     * converting.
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
            // The message is the constant's name from the enum's default toString; a null error
            // throws NullPointerException here.
            super(error.toString());
            this.error = error;
        }
    }

    /**
     * Create a default instance of TileAccessResourceMetricObjectBuilder.
     */
    public TileAccessResourceMetricObjectBuilder() {
        // create() gives the handle; the null disposer is not read by the two-argument
        // constructor.
        this(TileAccessResourceMetricObjectBuilder.create(), null);
        // Must follow this(...), which stores the handle first.
        cacheThisInstance();
    }

    /**
     * Constructor.
     * @param handleNativePointer Native handle.
     * @param nativeHandleDisposer Native handle disposer.
     */
    @SuppressWarnings("unused")
    public TileAccessResourceMetricObjectBuilder(long handleNativePointer, Object nativeHandleDisposer) {
        // Any disposer passed in is ignored; this class's disposeNativeHandle always releases the
        // handle.
        super(handleNativePointer, new Disposer() {
            @Override
            public void disposeNative(long pointer) {
                disposeNativeHandle(pointer);
            }
        });
    }

    /**
     * Create componentScope to builder.
     *
     * @param componentScope componentScope attribute.
     *
     * @return Instance of itself.
     */
    public native TileAccessResourceMetricObjectBuilder withComponentScope(String componentScope);

    /**
     * Create sessionScope to builder.
     * @return Instance of itself.
     */
    public native TileAccessResourceMetricObjectBuilder withSessionScope();

    /**
     * Create tile access name, with timeUnixNano and datapoint.
     *
     * @param name name attribute.
     * @param timeUnixNano - timeUnixNano attribute.
     * @param dataPoint - datapoint attribute.
     *
     * @return Instance of itself.
     */
    public native TileAccessResourceMetricObjectBuilder withTileAccessDataPoint(String name,
                                                                                  long timeUnixNano,
                                                                                  TileAccessDataPoint dataPoint);

    /**
     * Build and insert TileAccessResourceMetricObject into ResourceMetricsWrapper.
     *
     * @param objects ResourceMetricsWrapper for insert.
     *
     */
    public native void buildInto(ResourceMetricsWrapper objects) throws BuildException;

    private static native long create();

    private static native void disposeNativeHandle(long handle);

    private native void cacheThisInstance();
}
