/*
 * Builds a maneuver from a map by delegating each local to the key of the same name, then converts
 * the nested distance map through Distance.from.
 */
package com.here.app.wego.auto.feature.navigation.data

import com.here.app.wego.auto.feature.route.data.Distance

/**
 * Model for Guidance Maneuver, created from a map.
 */

data class GuidanceManeuver(
    val distance: Distance,
    val message: String,
    val exitSignText: String?,
    val actionName : String,
    val iconName : String,
) {
    companion object {
        fun from(map: Map<String, Any>): GuidanceManeuver {
            val distance: Map<String, Any> by map
            val message: String by map
            // Delegating to a nullable type still needs the key to be present. Only a stored null
            // value gives null, and a missing key throws NoSuchElementException.
            val exitSignText: String? by map
            val actionName : String by map
            val iconName : String by map
            return GuidanceManeuver(Distance.from(distance), message, exitSignText, actionName, iconName)
        }
    }
}
