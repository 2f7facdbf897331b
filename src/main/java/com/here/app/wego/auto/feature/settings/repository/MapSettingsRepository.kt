package com.here.app.wego.auto.feature.settings.repository

import com.here.app.wego.auto.feature.settings.ActualMapTheme

/**
 * The map's theme settings as the phone app holds them.
 */
interface MapSettingsRepository {
    /**
     * The theme arrives through the callback, not as a return value.
     */
    fun getActualMapTheme(callback: (ActualMapTheme) -> Unit)

    fun setMapViewOption(mapThemeStyle: MapThemeStyle)

    fun setMapBrightnessAsPerSystemPrefs(value: Boolean)
}
