/*
 * Holds place details and builds them from a platform map. The four identity strings are required,
 * and most optional fields become null when their key is missing. The 0.0, 0, false and ""
 * defaults therefore apply only when a Place is built directly.
 */
package com.here.app.wego.auto.feature.search.data

data class Place(
    val address: String = "",
    val name: String = "",
    val coordinates: String = "",
    val placeId: String = "",
    val rating: Double? = 0.0,
    val numberOfReviews: Int? = 0,
    val openHours: String? = "",
    val isOpen: Boolean? = false,
    val phoneNumber: String? = "",
    val categories: String? = "",
    val categoryIconId : String? = "",
    val imageUrl: String? = "",
    val aliasPlace: String? = "",
) {
    companion object {
        fun from(map: Map<String, Any?>): Place {
            // A missing required key throws NoSuchElementException, and a value of another type
            // throws ClassCastException. categoryIconId is read without a containsKey check, so
            // its key must be present, though its value may be null. For example, a map with no
            // "rating" key gives rating = null, not 0.0.
            return Place(
                address = map.getValue("address") as String,
                name = map.getValue("name") as String,
                coordinates = map.getValue("coordinates") as String,
                placeId = map.getValue("placeId") as String,
                rating = if (map.containsKey("rating")) map.getValue("rating") as Double? else null,
                numberOfReviews = if (map.containsKey("numberOfReviews")) map.getValue("numberOfReviews") as Int? else null,
                openHours = if (map.containsKey("openHours")) map.getValue("openHours") as String? else null,
                isOpen = if (map.containsKey("isOpen")) map.getValue("isOpen") as Boolean? else null,
                phoneNumber = if (map.containsKey("phoneNumber")) map.getValue("phoneNumber") as String? else null,
                categories = if (map.containsKey("categories")) map.getValue("categories") as String? else null,
                categoryIconId = map.getValue("categoryIconId") as String?,
                imageUrl = if (map.containsKey("imageUrl")) map.getValue("imageUrl") as String? else null,
                aliasPlace = if (map.containsKey("aliasPlace")) map.getValue(
                    "aliasPlace"
                ) as String? else null
            )
        }
    }
}
