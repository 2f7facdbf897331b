/*
 * Builds a route from a string-keyed map, turning the nested distance map into a Distance and the
 * numeric fields into Ints.
 */
package com.here.app.wego.auto.feature.route.data

data class Route(
    val index: Int,
    val distance: Distance,
    val duration: Int,
    val traffic: Traffic?,
    val via: String
){
    companion object {
        fun from(map: Map<String, Any?>): Route {
            val index by map
            val distance by map
            val distanceFromMap = Distance.from(distance as Map<String, Any>)
            val duration by map
            val hasTraffic by map
            val traffic by map
            val via by map

            return Route(
                (index as Number).toInt(),
                distanceFromMap,
                (duration as Number).toInt(),
                if(hasTraffic == true){
                    Traffic(
                        (duration as Number).toInt(),
                        (traffic as Number).toInt()
                    )
                } else null,
                via as String
            )
        }

    }
}
