/*
 * Holds the map theme reported over the platform channel, built from a result map whose "theme"
 * string is converted to a MapThemeStyle.
 */
package com.here.app.wego.auto.feature.settings

import com.here.app.wego.auto.feature.settings.repository.MapThemeStyle

data class ActualMapTheme(val mapThemeStyle: MapThemeStyle) {
    companion object {
        fun from(map: Map<String, Any?>): ActualMapTheme {
            // getValue throws NoSuchElementException if "theme" is absent, and the cast fails if
            // the value is not a String.
            val theme: String = map.getValue("theme") as String
            val mapThemeStyle = MapThemeStyle.fromMethodChannelResult(theme)
            return ActualMapTheme(mapThemeStyle)
        }
    }
}
