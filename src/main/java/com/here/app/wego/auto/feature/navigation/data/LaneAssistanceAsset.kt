package com.here.app.wego.auto.feature.navigation.data

/**
 * Asset used to render a group of lanes.
 *
 * @property directionAssets names of the direction assets to render for this group.
 * @property recommendation how strongly this group of lanes is recommended.
 */
data class LaneAssistanceAsset(
    val directionAssets: List<String>,
    val recommendation: LaneRecommendationState,
) {
    val isNotHighlyRecommended: Boolean
        get() = recommendation != LaneRecommendationState.HIGHLY_RECOMMENDED

    /**
     * Relies on enum declaration order: any state declared before RECOMMENDED counts as not
     * recommended.
     */
    val isNotRecommended: Boolean
        get() = recommendation < LaneRecommendationState.RECOMMENDED

    companion object {
        /**
         * "recommendation" is an ordinal index into LaneRecommendationState; a missing key or
         * out-of-range index throws.
         */
        fun from(map: Map<String, Any>): LaneAssistanceAsset = LaneAssistanceAsset(
            recommendation = LaneRecommendationState.values()[map.getValue("recommendation") as Int],
            directionAssets = map.getValue("directionAssets") as List<String>
        )
    }
}
