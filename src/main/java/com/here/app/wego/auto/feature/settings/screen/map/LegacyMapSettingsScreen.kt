package com.here.app.wego.auto.feature.settings.screen.map

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.Item
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.SectionedItemList
import androidx.car.app.model.Template

import com.here.app.wego.R
import com.here.app.wego.auto.feature.settings.repository.MapSettingsRepository
import com.here.app.wego.auto.feature.settings.repository.MapThemeStyle

/**
 * A screen to offer the map settings to users via list items.
 */
class LegacyMapSettingsScreen(
    carContext: CarContext,
    private val mapSettingsRepository: MapSettingsRepository,
    private val selectedMapTheme: MapThemeStyle
) : Screen(carContext) {

    /**
     * The order of this list sets row order and is the only mapping between row index and theme,
     * so both conversions below depend on it.
     */
    private val themeList = listOf(
        MapThemeStyle.DAY,
        MapThemeStyle.NIGHT,
        MapThemeStyle.AUTO
    )

    override fun onGetTemplate(): Template {
        return ListTemplate.Builder()
            .addSectionedList(buildMapSettingsSection(selectedMapTheme))
            .setTitle(carContext.getString(R.string.map_view_settings))
            .setHeaderAction(Action.BACK)
            .build()
    }

    /**
     * The style argument only picks the initially selected row; the list itself always holds all
     * three themes.
     */
    private fun buildMapSettingsSection(style: MapThemeStyle): SectionedItemList {
        val themeItemList = ItemList.Builder()
        themeList.forEach { theme ->
            themeItemList.addItem(buildThemeRow(getStringForTheme(theme)))
        }

        // A selection is written straight to the repository; this screen keeps no state of its
        // own, so the checkmark reflects the theme passed in at construction.
        return SectionedItemList.create(
            themeItemList
                .setOnSelectedListener { index ->
                    mapSettingsRepository.setMapViewOption(convertThemeSettingIndexToMapThemeStyle(index))
                }
                .setSelectedIndex(convertMapThemeStyleToThemeSettingIndex(style))
                .build(),
            carContext.getString(R.string.map_language_settings)
        )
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
     * @param style Style selected by user
     * @return Index of selection to be used by ListItems
     */
    private fun convertMapThemeStyleToThemeSettingIndex(style: MapThemeStyle): Int {
        // Returns -1 if the style is not in the list, which the list builder would reject as a
        // selected index.
        return themeList.indexOf(style)
    }

    /**
     * @param index index of selection by ListItems
     * @return MapThemeStyle
     */
    private fun convertThemeSettingIndexToMapThemeStyle(index: Int): MapThemeStyle {
        // Index 0 is DAY, 1 NIGHT, 2 AUTO; an index outside 0..2 throws.
        return themeList[index]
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
}
