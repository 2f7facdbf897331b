package com.here.app.wego.auto.feature.search.data

/**
 * Represents the result item containing route information.
 *
 * @property route The [Route] object associated with this result, or null if not available
 * @property routeData Additional route data, or null if not available
 * @property routePlaces The places of the route, or null if not available
 */
data class RouteResult(
    val route: Route? = null,
    val routeData: RouteData? = null,
    val routePlaces: RoutePlaces? = null,
) : ResultItem {
    /**
     * Returns the type of this result item.
     *
     * @return Always returns [ResultType.ROUTE] for route result items
     */
    override fun type(): ResultType = ResultType.ROUTE

    /**
     * Each entry is read with a safe cast, so a missing key or a value that is not a map leaves
     * that field null instead of throwing. The nested map's key and value types are not checked
     * here.
     */
    companion object {
        /**
         * Creates a [RouteResult] from a Map representation.
         *
         * @param map The map containing route result data
         * @return A [RouteResult] instance populated from the map
         */
        fun from(map: Map<String, Any>): RouteResult =
            RouteResult(
                route = (map["route"] as? Map<String, Any>)?.let { Route.from(it) },
                routeData = (map["routeData"] as? Map<String, Any>)?.let { RouteData.from(it) },
                routePlaces = (map["routePlaces"] as? Map<String, Any>)?.let { RoutePlaces.from(it) },
            )
    }
}
