package com.here.app.wego.auto.feature.search.data

import A4.l_2
import A4.q_2

data class Waypoint(
    val mappedPosition: l_2? = null,
    val text: String = "",
    val originalPosition: l_2? = null,
) {
    companion object {
        // Accepts either a "lat,lon" string or a list of two numbers.
        internal fun parsePair(value: Any?): l_2? =
            when {
                value is String -> {
                    val coords = value.split(",")
                    // Exactly one comma is required: "1,2,3" or "1" yields null rather than a
                    // partial position.
                    if (coords.size == 2) {
                        val lat = coords[0].toDoubleOrNull()
                        val lon = coords[1].toDoubleOrNull()
                        if (lat != null && lon != null) q_2.a(lat, lon) else null
                    } else {
                        null
                    }
                }

                // Any Number is accepted, so [52, 13] works like [52.0, 13.0]; the first element
                // is treated as latitude, matching the string form.
                value is List<*> && value.size == 2 && (value[0] is Number) && (value[1] is Number) ->
                    q_2.a((value[0] as Number).toDouble(), (value[1] as Number).toDouble())

                else -> {
                    null
                }
            }

        /**
         * Never throws on bad input: unparsable positions become null and missing text becomes an
         * empty string.
         */
        fun from(map: Map<String, Any?>): Waypoint =
            Waypoint(
                mappedPosition = parsePair(map["mappedPosition"]),
                text = (map["text"] as? String) ?: "",
                originalPosition = parsePair(map["originalPosition"]),
            )
    }
}
