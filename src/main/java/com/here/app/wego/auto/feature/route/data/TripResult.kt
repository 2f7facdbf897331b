/*
 * Collects a trip's origin, destination, transport mode and parsed route choices, built either
 * from a platform-channel response or from a string-keyed map. Both builders send the raw route
 * list through getRoutesList, which casts each element to a map and hands it to Route.from. Once
 * built, getShortestRouteIndex scans the routes for the one with the least duration.
 */
package com.here.app.wego.auto.feature.route.data

import com.here.app.wego.platformchannels.pigeons.CalculateTripDataResponse

data class TripResult(
    val from: String,
    val to: String,
    val routes : List<Route>,
    val transportMode : String?
) {
    companion object{
        /**
         * Placeholder with blank endpoints, no routes and no mode.
         */
        fun empty() = TripResult("", "", emptyList(), null)

        /**
         * Parses a list of route maps into routes
         * @return the routes in the order of the given list
         * */
        fun getRoutesList(argument: Any): List<Route> {
            // A non-list argument or a non-map element makes the cast fail.
            val items: List<*> = argument as List<*>
            val routes: MutableList<Route> = ArrayList()
            for (item in items) {
                routes.add(Route.from(item as Map<String, Any>))
            }
            return routes.toList()
        }

        /**
         * A null response or null endpoints give empty from and to, but routeChoices must still be
         * a list.
         */
        fun fromCalculateTripDataResponse(calculateTripDataResponse: CalculateTripDataResponse?): TripResult {
            return TripResult(
                calculateTripDataResponse?.from ?: "",
                calculateTripDataResponse?.to ?: "",
                getRoutesList(calculateTripDataResponse?.routeChoices as Any),
                calculateTripDataResponse?.transportMode
            )
        }

        fun from(map: Map<String, Any>): TripResult {
            val from by map
            val to by map
            val routeChoices by map
            val routesFromMap = getRoutesList(routeChoices)
            val transportMode by map

            return TripResult(
                from as String,
                to as String,
                routesFromMap,
                transportMode as String?
            )
        }
    }

    /**
     * Returns the route's index field, not its list position, for the smallest duration; for
     * example, durations 600, 400, 400 pick the second, since ties keep the earlier route.
     */
    fun getShortestRouteIndex() : Int {
        val iterator = routes.iterator()
        val shortestRoute: Route?
        if (iterator.hasNext()) {
            var candidate = iterator.next()
            if (iterator.hasNext()) {
                var minDuration = candidate.duration
                do {
                    val route = iterator.next()
                    val duration = route.duration
                    if (minDuration > duration) {
                        candidate = route
                        minDuration = duration
                    }
                } while (iterator.hasNext())
            }
            shortestRoute = candidate
        } else {
            shortestRoute = null
        }

        // An empty routes list leaves null here, and this throws.
        return shortestRoute!!.index
    }
}
