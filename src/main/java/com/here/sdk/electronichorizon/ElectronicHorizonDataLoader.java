package com.here.sdk.electronichorizon;

import com.here.NativeBase;
import com.here.sdk.core.engine.SDKNativeEngine;
import com.here.sdk.core.errors.InstantiationErrorException;
import com.here.sdk.mapdata.DirectedOCMSegmentId;
import com.here.sdk.mapdata.SegmentDataLoaderOptions;

/**
 * Enables loading segments paths returned in ElectronicHorizon data.
 */
@SuppressWarnings("unused")
public final class ElectronicHorizonDataLoader extends NativeBase {
    /**
     * readAheadSize goes to native creation unchanged; nothing on the Java side checks its range.
     */
    @SuppressWarnings("unused")
    private static native long make(SDKNativeEngine sdkNativeEngine, SegmentDataLoaderOptions loaderOptions, int readAheadSize) throws InstantiationErrorException;
    private native void cacheThisInstance();
    /**
     * Creates a data loader.
     * @param readAheadSize number of positions to load ahead from the current path.
     */
    public ElectronicHorizonDataLoader(SDKNativeEngine sdkNativeEngine, SegmentDataLoaderOptions loaderOptions, int readAheadSize) throws InstantiationErrorException {
        // make runs first and may throw InstantiationErrorException before any Java object holds a
        // handle. On success the returned handle is wrapped by the marker constructor.
        this(make(sdkNativeEngine, loaderOptions,readAheadSize), null);
        // Called only after the superclass holds the handle, so it acts on a fully built object.
        cacheThisInstance();
    }
    private static native void disposeNativeHandle(long nativeHandle);
    /**
     * Wraps an existing native handle and takes ownership of it. The Disposer frees the handle
     * through disposeNativeHandle, so nothing else should free it.
     */
    public ElectronicHorizonDataLoader(long nativeHandle, Object _marker) {
        super(nativeHandle, new NativeBase.Disposer() {
            public void disposeNative(long nativeHandle) {
                disposeNativeHandle(nativeHandle);
            }
        });
    }
    /**
     * Returns a segment data.
     * @return segment data or data loader error.
     */
    public native ElectronicHorizonDataLoaderResult getSegment(DirectedOCMSegmentId ocmSegmentId);

    /**
     * Load segment data.
     */
    public native void loadData(ElectronicHorizonUpdate update);

    /**
     * Adds a new listener for data loader messages.
     * @param listener The listener to be added.
     */
    public native void addElectronicHorizonDataLoaderStatusListener(ElectronicHorizonDataLoaderStatusListener listener);

    /**
     * Removes the specified listener.
     * @param listener The listener to be removed.
     */
    public native void removeElectronicHorizonDataLoaderStatusListener(ElectronicHorizonDataLoaderStatusListener listener);
};
