/*
 * Builds a route's origin and destination places from a map, parsing each with Place.from.
 */
package com.here.app.wego.auto.feature.search.data

data class RoutePlaces(
    val destination: Place?,
    val origin: Place?
) {
    companion object {
        fun from(map: Map<String, Any?>): RoutePlaces = object {
            // These are hard casts, so a missing, null or non-map entry throws instead of
            // defaulting.
            val destination = Place.from(map["destination"] as Map<String, Any>)
            val origin = Place.from(map["origin"] as Map<String, Any>)

            val result = RoutePlaces(
                destination = destination,
                origin = origin
            )
        }.result
    }
}
