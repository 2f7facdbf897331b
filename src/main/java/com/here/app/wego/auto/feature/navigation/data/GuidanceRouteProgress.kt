/*
 * Turns the route progress map sent by Flutter into typed estimates, maneuvers and per-lane
 * direction lists.
 */
package com.here.app.wego.auto.feature.navigation.data

/**
 * Model for Guidance Route Progress, created from a map.
 */

data class GuidanceRouteProgress(
    val estimates: GuidanceEstimates,
    val maneuvers: List<GuidanceManeuver>,
    val lanesDirectionsList: List<List<LaneDirectionData>>,
) {
    companion object {
        fun from(map: Map<String, Any?>): GuidanceRouteProgress {
            // Map delegation reads each key by property name. A missing key throws
            // NoSuchElementException, and a value of another type fails with ClassCastException.
            val estimates: Map<String, Any> by map
            val maneuvers: List<Map<String, Any>> by map
            val lanesDirectionsList: List<List<Map<String, Any>>> by map
            return GuidanceRouteProgress(
                GuidanceEstimates.from(estimates),
                maneuvers.map { GuidanceManeuver.from(it) },
                lanesDirectionsList.map { lane -> lane.map { LaneDirectionData.from(it) } }
            )
        }
    }
}
