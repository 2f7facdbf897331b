/*
 * Builds a PLACE-typed search result item from a string-keyed map, pairing an optional Distance
 * with a required Place.
 */
package com.here.app.wego.auto.feature.search.data

import com.here.app.wego.auto.feature.route.data.Distance

data class PlaceResult(
    val distance: Distance?,
    val place: Place = Place()
) : ResultItem {

    companion object {
        fun from(map: Map<String, Any?>): PlaceResult = object {
            val distance = map["distance"]
            // A missing or null "distance" entry leaves distance null rather than failing.
            val distanceFromMap = distance?.let { Distance.from(it as Map<String, Any>) }
            // Map delegation reads the "place" key by the property name and throws if the key is
            // absent; a null or non-map value fails the cast on the next line.
            val place by map
            val placeFromMap = Place.from(place as Map<String, Any>)

            val result: PlaceResult = PlaceResult(
                distance = distanceFromMap,
                place = placeFromMap
            )
        }.result
    }

    override fun type(): ResultType = ResultType.PLACE
}
