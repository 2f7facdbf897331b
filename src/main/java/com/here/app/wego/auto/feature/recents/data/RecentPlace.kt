/*
 * Holds one recently used place and rebuilds it from a string-keyed map whose keys match the
 * property names.
 */
package com.here.app.wego.auto.feature.recents.data

data class RecentPlace(
    val address: String = "",
    val name: String = "",
    val coordinates: String = "",
    val placeId: String = "",
    val categoryIconId: String? = "",
    val distance: String? = ""
) {
    companion object {
        fun from(map: Map<String, Any?>): RecentPlace {
            // Each delegated property reads the map entry of the same name when result is
            // initialized, so a missing key throws even though the constructor has defaults.
            val builder = object {
                val address by map
                val name by map
                val coordinates by map
                val placeId by map
                val categoryIconId by map
                val distance by map
                // Only categoryIconId may be null here; every other value is cast to a non-null
                // String.
                val result = RecentPlace(
                    address = address as String,
                    name = name as String,
                    coordinates = coordinates as String,
                    placeId = placeId as String,
                    categoryIconId = categoryIconId as String?,
                    distance = distance as String
                )
            }
            return builder.result
        }
    }
}
