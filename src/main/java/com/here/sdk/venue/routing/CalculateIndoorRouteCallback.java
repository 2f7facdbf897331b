package com.here.sdk.venue.routing;

import com.here.sdk.routing.Route;

import java.util.List;

/**
 * A functional interface to receive the result of a Indoor routing request operation with the result code as well as the list of
 * calculated Routes.
 */
@FunctionalInterface
public interface CalculateIndoorRouteCallback {
    /**
     * Called with the result of an indoor route calculation.
     * @param routingError Returns an indoor routing error or nothing when calculation was successful.
     * @param routes Calculated indoor routes or nothing when calculation failed.
     */
    void onIndoorRouteCalculated(IndoorRoutingError routingError, List<Route> routes);
}
