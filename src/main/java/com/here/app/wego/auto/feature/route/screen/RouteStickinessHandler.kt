package com.here.app.wego.auto.feature.route.screen

/**
 * Decides whether guidance should stick to the route the user chose in the preview: it does when a
 * route other than the first was selected or the route list was scrolled.
 */
class RouteStickinessHandler(
    private val selectedRouteIndex: Int,
    private val isRouteListInteracted: Boolean
) {
    /**
     * Example: index 2 without scrolling gives true; index 0 without scrolling gives false.
     */
    val routeStickiness: Boolean
        get() = selectedRouteIndex != 0 || isRouteListInteracted
}
