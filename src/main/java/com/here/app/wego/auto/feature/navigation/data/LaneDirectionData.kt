package com.here.app.wego.auto.feature.navigation.data

/**
 * One direction of a lane: the drawable name of its asset and whether it is highlighted.
 */
data class LaneDirectionData(
    val asset: String,
    val highlight: Boolean,
) {
    companion object {
        fun from(map: Map<String, Any>): LaneDirectionData {
            // Both keys must be present; a missing one throws NoSuchElementException when it is
            // read.
            val asset: String by map
            val highlight: Boolean by map
            return LaneDirectionData(asset, highlight)
        }
    }
}
