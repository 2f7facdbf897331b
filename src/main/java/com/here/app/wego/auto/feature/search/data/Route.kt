/*
 * Converts a loosely typed map into a Route and falls back to empty strings and lists when entries
 * are missing or of the wrong type, rather than throwing.
 */
package com.here.app.wego.auto.feature.search.data

data class Route(
    val scbeId: String = "",
    val transportModes: String = "",
    val sor: String = "",
    val collectionId: List<String> = emptyList(),
    val waypoints: List<Waypoint> = emptyList()
) {
    companion object {
        /**
         * The anonymous object's properties initialize top to bottom, so each field is parsed
         * before result is built and read back out.
         */
        fun from(map: Map<String, Any?>): Route = object {
            val scbeId: String = map["scbeId"] as? String ?: ""
            val transportModes: String = map["transportModes"] as? String ?: ""
            val sor: String = map["sor"] as? String ?: ""
            val collectionId: List<String> =
                (map["collectionId"] as? List<*>)?.filterIsInstance<String>() ?: emptyList()
            val waypoints: List<Waypoint> =
                (map["waypoints"] as? List<Map<String, Any>>)?.map { Waypoint.from(it) } ?: emptyList()

            val result = Route(
                scbeId = scbeId,
                transportModes = transportModes,
                sor = sor,
                collectionId = collectionId,
                waypoints = waypoints
            )
        }.result
    }
}
