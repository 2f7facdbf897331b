/*
 * Waypoint turns loosely typed map data into a text label and two optional coordinate pairs; from
 * reads each field and sends both positions through parsePair, which yields null for any shape it
 * cannot read.
 */
package com.here.app.wego.auto.feature.search.data

data class Waypoint(
    val mappedPosition: Pair<Double, Double>? = null,
    val text: String = "",
    val originalPosition: Pair<Double, Double>? = null,
) {
    companion object {
        // Accepts either a "lat,lon" string or a list of two numbers.
        internal fun parsePair(value: Any?): Pair<Double, Double>? =
            when {
                value is String -> {
                    val coords = value.split(",")
                    // A value with no comma or with extra commas, such as "1,2,3", gives no pair.
                    if (coords.size == 2) {
                        val lat = coords[0].toDoubleOrNull()
                        val lon = coords[1].toDoubleOrNull()
                        if (lat != null && lon != null) lat to lon else null
                    } else {
                        null
                    }
                }

                // Integer elements are widened, so [52, 13] becomes (52.0, 13.0); lists of other
                // sizes or with non-number elements give null.
                value is List<*> && value.size == 2 && (value[0] is Number) && (value[1] is Number) ->
                    (value[0] as Number).toDouble() to (value[1] as Number).toDouble()

                else -> {
                    null
                }
            }

        /**
         * A missing or non-string text becomes an empty string, while unreadable positions stay
         * null.
         */
        fun from(map: Map<String, Any?>): Waypoint =
            Waypoint(
                mappedPosition = parsePair(map["mappedPosition"]),
                text = (map["text"] as? String) ?: "",
                originalPosition = parsePair(map["originalPosition"]),
            )
    }
}
