package com.here.app.wego.auto.feature.landing.screen

/**
 * Kind of a navigate intent: nothing to do, a text query, or coordinates.
 */
enum class NavigationActionType {
    /**
     * Neither a query nor coordinates; there is nothing to navigate to.
     */
    EMPTY,
    QUERY,
    COORDS
}
