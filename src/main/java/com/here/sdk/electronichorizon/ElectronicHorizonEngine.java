package com.here.sdk.electronichorizon;

import com.here.NativeBase;
import com.here.sdk.core.engine.SDKNativeEngine;
import com.here.sdk.core.errors.InstantiationErrorException;
import com.here.sdk.navigation.MapMatchedLocation;
import com.here.sdk.routing.Route;
import com.here.sdk.transport.TransportMode;

/**
 * Represents electronic horizon and processes map matched locations to generate paths relevant to the look-ahead
 * distances.
 */
@SuppressWarnings("unused")
public final class ElectronicHorizonEngine extends NativeBase {
    @SuppressWarnings("unused")
    private static native long make(SDKNativeEngine sdkNativeEngine, ElectronicHorizonOptions electronicHorizonOptions, TransportMode transportMode, Route initialRoute) throws InstantiationErrorException;
    /**
     * This overload also passes enableReverse; the four-argument make sends no such flag.
     */
    @SuppressWarnings("unused")
    private static native long make(SDKNativeEngine sdkNativeEngine, ElectronicHorizonOptions electronicHorizonOptions, TransportMode transportMode, Route initialRoute, boolean enableReverse) throws InstantiationErrorException;
    private native void cacheThisInstance();
    /**
     * Creates an ElectronicHorizonEngine with the given options.
     * @param electronicHorizonOptions Electronic horizon options
     * @param transportMode transport mode to be used
     * @param initialRoute initial route to set as path to follow (may be null)
     */
    public ElectronicHorizonEngine(SDKNativeEngine sdkNativeEngine, ElectronicHorizonOptions electronicHorizonOptions, TransportMode transportMode, Route initialRoute) throws InstantiationErrorException {
        // make may throw before the object exists, so a failed creation leaves no handle to
        // dispose. The docs allow initialRoute to be null.
        this(make(sdkNativeEngine, electronicHorizonOptions,transportMode,initialRoute), null);
        // Runs only after the superclass holds the handle from make.
        cacheThisInstance();
    }
    /**
     * Same as for other ElectronicHorizonEngine constructor, plus enableReverse
     * @param electronicHorizonOptions Electronic horizon options
     * @param transportMode transport mode to be used
     * @param initialRoute initial route to set as path to follow (may be null)
     * @param enableReverse whether reverse graph extrapolation feature is enabled
     */
    public ElectronicHorizonEngine(SDKNativeEngine sdkNativeEngine, ElectronicHorizonOptions electronicHorizonOptions, TransportMode transportMode, Route initialRoute, boolean enableReverse) throws InstantiationErrorException {
        // Same order of steps as the four-argument constructor. Only enableReverse differs, and it
        // is the flag that asks for REVERSE_GRAPH paths.
        this(make(sdkNativeEngine, electronicHorizonOptions,transportMode,initialRoute,enableReverse), null);
        cacheThisInstance();
    }
    private static native void disposeNativeHandle(long nativeHandle);
    /**
     * Takes ownership of an existing handle. The Disposer releases it through disposeNativeHandle,
     * so the handle must be freed only here.
     */
    public ElectronicHorizonEngine(long nativeHandle, Object _marker) {
        super(nativeHandle, new NativeBase.Disposer() {
            public void disposeNative(long nativeHandle) {
                disposeNativeHandle(nativeHandle);
            }
        });
    }
    /**
     * Sets a new route to track when generating electronic horizon updates.
     * @param route The route to be tracked. May be null to clear current route. Note, in this case the path length that will be traversed is limited
     *              by the look-ahead values, plus the trailing distance, which will protect against infinite loops in the graph topology.
     */
    public native void setRoute(Route route);

    /**
     * Retreives the active route.
     * @return active map-matched route to track. May be null in case there is no active route or there is an error on the underlying route.
     */
    public native Route getRoute();

    /**
     * Passes the new position update message and potential trail positions to calculate a new electronic horizon based
     * on given routePosition. Position updates that lack route matchings are disregarded and notified to the electronic
     * horizon update listeners.
     * Notification to electronic horizon update listeners happen automatically if the position is updated successfully.
     * @param mapMatchedLocation the map matched location, which is a result from {@link com.here.sdk.navigation.LocationEngine} using the
     *                           set route via {@link com.here.sdk.electronichorizon.ElectronicHorizonEngine#setRoute(Route)}.
     */
    public native void update(MapMatchedLocation mapMatchedLocation);

    /**
     * Adds a new listener for electronic horizon updates.
     * @param electronicHorizonListener The listener to be added.
     */
    public native void addElectronicHorizonListener(ElectronicHorizonListener electronicHorizonListener);

    /**
     * Removes the specified listener.
     * @param electronicHorizonListener The listener to be removed.
     */
    public native void removeElectronicHorizonListener(ElectronicHorizonListener electronicHorizonListener);
};
