/*
 * Holds a distance with its unit name and abbreviation, built from a string-keyed map.
 */
package com.here.app.wego.auto.feature.route.data

data class Distance(val distance: Number, val unit: String, val unitAbbreviation: String) {
    companion object {
        fun from(map: Map<String, Any>): Distance {
            // Each delegated val reads its same-named key, and a missing key throws.
            val distance by map
            val unit by map
            val unitAbbreviation by map

            return Distance(distance as Number, unit as String, unitAbbreviation as String)
        }
    }
}
