/*
 * Shows a back-titled list of map themes (day, night, auto) inside a map template and saves the
 * one the user picks through the repository. onGetTemplate rebuilds the rows on each call and
 * marks the current theme as selected, while the selection listener updates both the stored theme
 * and the repository. Between onStart and onStop the screen listens for changes to the native
 * visible area and calls invalidate, so the template is rebuilt whenever that area changes.
 */
package com.here.app.wego.auto.feature.settings.screen.map

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.Header
import androidx.car.app.model.Item
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.MapWithContentTemplate
import androidx.lifecycle.LifecycleOwner

import com.here.app.wego.R
import com.here.app.wego.auto.common.AutoGestureHandler
import com.here.app.wego.auto.common.BaseMapGestureScreen
import com.here.app.wego.auto.common.setGestureHandler
import com.here.app.wego.auto.feature.settings.repository.MapSettingsRepository
import com.here.app.wego.auto.feature.settings.repository.MapThemeStyle
import com.here.app.wego.auto.plugin.AutoPlugin

/**
 * A screen to offer the map settings to users via list items.
 */
class MapSettingsScreen(
    carContext: CarContext,
    private val mapSettingsRepository: MapSettingsRepository,
    private var selectedMapTheme: MapThemeStyle,
    private val autoGestureHandler: AutoGestureHandler? = null,
    private val autoPlugin: AutoPlugin
) : BaseMapGestureScreen(
    carContext,
    autoGestureHandler
) {

    /**
     * Row order is fixed here, and list indices are converted to themes and back only through this
     * list, so index 0 is DAY, 1 is NIGHT and 2 is AUTO.
     */
    private val themeList = listOf(
        MapThemeStyle.DAY,
        MapThemeStyle.NIGHT,
        MapThemeStyle.AUTO
    )

    override fun onGetTemplate(): Template {
        val themeItemList = ItemList.Builder()
        themeList.forEach { theme ->
            themeItemList.addItem(buildThemeRow(getStringForTheme(theme)))
        }

        // The when in getStringForTheme covers DAY, NIGHT and AUTO with no else, so every theme
        // appears in themeList and indexOf never returns -1 here.
        val listItems = themeItemList
            .setOnSelectedListener { index ->
                selectedMapTheme = themeList[index]
                // Tapping the second row gives index 1, so selectedMapTheme becomes NIGHT and the
                // repository is told NIGHT; the next rebuild then marks that row as selected.
                mapSettingsRepository.setMapViewOption(themeList[index])
            }
            .setSelectedIndex(themeList.indexOf(selectedMapTheme))
            .build()

        val mapTemplate = ListTemplate.Builder()
            .setSingleList(listItems)
            .setHeader(
                Header.Builder()
                    .setTitle(carContext.getString(R.string.map_view_settings))
                    .setStartHeaderAction(Action.BACK)
                    .build()
            )
            .build()

        // The list is shown as content over the map, and the gesture handler passed to the
        // constructor, which may be null, is attached to the template.
        return MapWithContentTemplate.Builder()
            .setGestureHandler(autoGestureHandler)
            .setContentTemplate(mapTemplate)
            .build()
    }


    override fun onInvalidate() {
        // No-op
    }


    /**
     * Get string for attribute value to show as label for each list row
     * @param style Theme whose label is returned
     */
    private fun getStringForTheme(style: MapThemeStyle): String {
        return when (style) {
            MapThemeStyle.DAY -> {
                carContext.getString(R.string.map_view_day)
            }
            MapThemeStyle.NIGHT -> {
                carContext.getString(R.string.map_view_night)
            }
            MapThemeStyle.AUTO -> {
                carContext.getString(R.string.map_view_auto)
            }
        }
    }

    /**
     * Creates row item with a text property
     * @param title String to be used for label of the list item
     */
    private fun buildThemeRow(title: String): Item {
        return Row.Builder()
            .setTitle(title)
            .build()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // This registers invalidate so that changes to the visible area trigger a new call to
        // onGetTemplate; onStop removes the same listener.
        autoPlugin.addOnNativeVisibleAreaChangedListener(::invalidate)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        autoPlugin.removeOnNativeVisibleAreaChangedListener(::invalidate)
    }
}
