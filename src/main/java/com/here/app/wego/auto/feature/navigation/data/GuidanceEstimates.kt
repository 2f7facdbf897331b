/*
 * Builds time and distance estimates from a map by delegating each local to the key of the same
 * name. A missing key throws NoSuchElementException, and a wrongly typed value fails on access.
 */
package com.here.app.wego.auto.feature.navigation.data

import com.here.app.wego.auto.feature.route.data.Distance

/**
 * Model for Guidance Estimates, created from a map.
 */

data class GuidanceEstimates(
    val distance: Distance,
    val time: Int,
) {
    companion object {
        fun from(map: Map<String, Any>): GuidanceEstimates {
            val distance: Map<String, Any> by map
            val time: Int by map
            return GuidanceEstimates(Distance.from(distance), time)
        }
    }
}
