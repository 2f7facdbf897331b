/*
 * Parses route summary text and an optional distance from a map; each text field becomes an empty
 * string when its entry is missing or is not a String.
 */
package com.here.app.wego.auto.feature.search.data

import com.here.app.wego.auto.feature.route.data.Distance

data class RouteData(
    val destinationTitle: String = "",
    val originTitle: String = "",
    val stopsCount: String = "",
    val distance: Distance?,
    val distanceText: String = ""
) {
    companion object {
        fun from(map: Map<String, Any?>): RouteData = object {
            val destinationTitle: String = map["destinationTitle"] as? String ?: ""
            val originTitle: String = map["originTitle"] as? String ?: ""
            // A numeric value such as 3 is not a String, so the safe cast yields an empty
            // stopsCount.
            val stopsCount: String = map["stopsCount"] as? String ?: ""
            val distance = map["distance"]
            // A missing or null distance gives a null Distance, while a present value that is not
            // a map makes the cast throw.
            val distanceFromMap = distance?.let { Distance.from(it as Map<String, Any>) }
            val distanceText: String = map["distanceText"] as? String ?: ""

            val result = RouteData(
                destinationTitle = destinationTitle,
                originTitle = originTitle,
                stopsCount = stopsCount,
                distance = distanceFromMap,
                distanceText = distanceText
            )
        }.result
    }

}
