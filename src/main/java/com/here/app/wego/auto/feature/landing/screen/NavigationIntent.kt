package com.here.app.wego.auto.feature.landing.screen

/**
 * A navigation action together with its content.
 *
 * @param type Type of the navigation action.
 * @param content Content associated with the navigation action.
 */
data class NavigationIntent(
    val type: NavigationActionType,
    val content: String
)
