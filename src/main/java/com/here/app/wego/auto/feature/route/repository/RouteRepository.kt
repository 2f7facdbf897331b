package com.here.app.wego.auto.feature.route.repository

import com.here.app.wego.auto.feature.route.data.TripResult

/**
 * Calculates trips and drives the route preview on the map.
 */
interface RouteRepository {
    /**
     * origin may be null; the trip arrives through the callback.
     */
    fun calculateRoute(destination: String, origin: String?, callback: (TripResult) -> Unit)

    fun displayRoutePreviewForRouteId(routeId: Int)

    fun exitRoutePreview(exit: Boolean)
}
