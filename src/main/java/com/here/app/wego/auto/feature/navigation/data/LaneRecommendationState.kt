package com.here.app.wego.auto.feature.navigation.data

/**
 * How strongly a group of lanes is recommended. Read by ordinal and compared by declaration order,
 * from the least to the most recommended.
 */
enum class LaneRecommendationState {
    /**
     * Lowest ordinal. Comparisons rely on this order, so keep it.
     */
    NOT_RECOMMENDED,
    RECOMMENDED,
    HIGHLY_RECOMMENDED
}
