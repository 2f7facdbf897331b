/*
 * Builds the car settings list and turns each toggle into a call on the auto plugin, keeping local
 * copies of the values so the list can be rebuilt. Plugin listeners registered at creation update
 * those copies when values change elsewhere, and invalidate makes onGetTemplate run again. Offline
 * mode and voice commands first ask the preferences repository asynchronously, which may refuse
 * the change, push a helper screen or show a toast. The map and route preference rows load data
 * before pushing their own screens.
 */
package com.here.app.wego.auto.feature.settings.screen

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.Item
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.car.app.model.Toggle
import com.here.app.wego.R
import com.here.app.wego.isOfflineModeOn
import com.here.app.wego.auto.common.setDebounceOnClickListener
import com.here.app.wego.auto.common.viewToast
import com.here.app.wego.auto.feature.navigation.data.GuidanceState
import com.here.app.wego.auto.feature.preferences.repository.PreferencesRepository
import com.here.app.wego.auto.feature.settings.repository.MapSettingsRepository
import com.here.app.wego.auto.feature.settings.repository.MapThemeStyle
import com.here.app.wego.auto.feature.settings.screen.map.LegacyMapSettingsScreen
import com.here.app.wego.auto.feature.settings.screen.routepreferences.LegacyRoutePreferencesScreen
import com.here.app.wego.auto.plugin.AutoPlugin
import com.here.sdk.routing.RoadFeatures

/**
 * A null allowedOnHighwaysEnabled hides the highway row entirely, while the other flags only set
 * the starting state of their toggles. guidanceState decides whether switching offline needs a
 * route check, and both callbacks are optional.
 */
class LegacySettingsScreen(
    carContext: CarContext,
    private val autoPlugin: AutoPlugin,
    private val preferencesRepository: PreferencesRepository,
    private val mapSettingsRepository: MapSettingsRepository,
    private var allowedOnHighwaysEnabled: Boolean?,
    private var areVoiceCommandsEnabled: Boolean,
    private var isSpeedAlertOn: Boolean,
    private var isOfflineModeOn: Boolean,
    private var isSatelliteOn: Boolean,
    private val guidanceState: GuidanceState? = null,
    private val stopGuidanceCallback: (() -> Unit)? = null,
    private val satelliteModeEnabledCallback: ((Boolean) -> Unit)? = null,
    private val routeFeaturesAllowed: Map<RoadFeatures, Boolean>
) : Screen(carContext) {

    /**
     * Guards the offline route check so that repeated toggling during guidance starts only one
     * check at a time; it is cleared inside that check's callback.
     */
    private var offlineRouteValidationInProgress = false

    init {
        // Only a differing value updates the field and calls invalidate, so a value this screen
        // has just set itself causes no extra refresh.
        autoPlugin.setOnOfflineModeValueChangedListener { isOffline ->
            if (isOfflineModeOn != isOffline) {
                isOfflineModeOn = isOffline
                invalidate()
            }
        }

        autoPlugin.setOnMapViewModeChangedListener { isSatellite ->
            if (isSatelliteOn != isSatellite) {
                isSatelliteOn = isSatellite
                invalidate()
            }
        }

        autoPlugin.setPlaySpeedLimitWarningAlertValueChangedListener {
            if (isSpeedAlertOn != it) {
                isSpeedAlertOn = it
                invalidate()
            }
        }
    }

    override fun onGetTemplate(): Template {
        val mainItemList = ItemList.Builder()
            .addItem(openMap())

        // Rows are added in display order, and the highway row appears second only when a starting
        // value was given.
        if (allowedOnHighwaysEnabled != null) {
            mainItemList.addItem(switchAllowedOnHighways())
        }

        mainItemList.addItem(openRoutePreferences())
            .addItem(switchVoiceCommands())
            .addItem(switchSatellite())
            .addItem(switchSpeedAlert())
            .addItem(switchOffline())

        return ListTemplate.Builder()
            .setHeaderAction(Action.BACK)
            .setSingleList(mainItemList.build())
            .setTitle(carContext.getString(R.string.menu_settings))
            .build()
    }

    /**
     * This handler is reachable only while the highway row is shown, which requires a non-null
     * field. Storing the value keeps the toggle correct on the next rebuild.
     */
    private fun onSwitchAllowedOnHighwaysClicked(isHighwayAllowed: Boolean) {
        allowedOnHighwaysEnabled = isHighwayAllowed
        autoPlugin.setAllowedOnHighwaysEnabled(isHighwayAllowed)
    }

    private fun onSwitchOfflineClicked(isOffline: Boolean) {

        // Turning offline mode off needs no checks. No invalidate follows because the toggle
        // already shows the new state.
        if (!isOffline) {
            isOfflineModeOn = false
            autoPlugin.setOfflineMode(false)
            return
        }

        // When no offline map is installed, the field stays false and the explanation screen is
        // pushed instead of enabling offline mode.
        preferencesRepository.isAnyOfflineMapInstalled { isMapInstalled ->
            when (isMapInstalled) {
                false -> {
                    val mapsNotInstalledScreen = LegacyNoMapsInstalledScreen(carContext)
                    screenManager.push(mapsNotInstalledScreen)
                }
                true -> {
                    // With no guidance state, or with guidance disabled, offline mode is enabled
                    // without checking the route.
                    if (guidanceState == null || guidanceState == GuidanceState.DISABLED) {
                        isOfflineModeOn = true
                        autoPlugin.setOfflineMode(true)
                        return@isAnyOfflineMapInstalled
                    }

                    // A second toggle while a check is still running is dropped rather than
                    // starting another check.
                    if (offlineRouteValidationInProgress) {
                        return@isAnyOfflineMapInstalled
                    }

                    offlineRouteValidationInProgress = true

                    // During guidance the current route must be computable offline. If it is and
                    // satellite is on, offline mode is enabled and the same restrictions toast
                    // appears that the satellite toggle shows when it refuses satellite in offline
                    // mode.
                    preferencesRepository.checkIfOfflineRouteIsPossible { canRouteBeCalculated ->

                        if (canRouteBeCalculated) {
                            isOfflineModeOn = true
                            autoPlugin.setOfflineMode(true)
                            if (isSatelliteOn) {
                                carContext.viewToast(R.string.restrictions_message)
                            }
                        } else {
                            val noOfflineRoutesFoundScreen =
                                LegacyNoOfflineRoutesFoundScreen(carContext)
                            // Only an explicit false result, from the cancel button, stops
                            // guidance. A true result from continue, or a null result from the
                            // back action, leaves guidance running, and offline mode stays off
                            // either way.
                            screenManager.pushForResult(noOfflineRoutesFoundScreen) { result ->
                                if (result != null && !(result as Boolean)) {
                                    stopGuidanceCallback?.invoke()
                                }
                            }
                        }
                        offlineRouteValidationInProgress = false
                    }
                }
            }
        }
    }

    /**
     * Satellite cannot be enabled while offline mode is on. The check reads the context-level flag
     * rather than this screen's field. invalidate then redraws the toggle as unchecked, because
     * the driver's tap had already flipped it.
     */
    private fun onSwitchSatelliteClicked(isSatellite: Boolean) {
        if (isSatellite) {
            if (carContext.isOfflineModeOn) {
                isSatelliteOn = false
                carContext.viewToast(R.string.restrictions_message)
                invalidate()
            } else {
                isSatelliteOn = true
                autoPlugin.setSatellite(true)
                if (null != satelliteModeEnabledCallback) {
                    satelliteModeEnabledCallback.invoke(true)
                }
            }
        } else {
            // Turning satellite off is always allowed, and the change is also reported through the
            // optional callback.
            isSatelliteOn = false
            autoPlugin.setSatellite(false)
            if (null != satelliteModeEnabledCallback) {
                satelliteModeEnabledCallback.invoke(false)
            }
        }
    }

    private fun onSwitchVoiceCommandsClicked(isOn: Boolean) {

        // The repository answers whether voice commands are available. When they are not, an
        // attempt to enable them is reverted with a toast, and an attempt to switch them off does
        // nothing and leaves the field unchanged.
        preferencesRepository.areVoiceCommandsEnabled { areEnabled ->
            when (areEnabled) {
                false -> {
                    if (isOn) {
                        areVoiceCommandsEnabled = false
                        carContext.viewToast(R.string.voice_commands_not_installed_message)
                        invalidate()
                    }
                }

                true -> {
                    areVoiceCommandsEnabled = isOn
                    autoPlugin.setVoiceCommandsEnabled(isOn)
                }
            }
        }
    }

    // Menu Items
    private fun openMap(): Item {
        return Row.Builder()
            .setBrowsable(true)
            .setTitle(carContext.getString(R.string.map_settings_title))
            .setDebounceOnClickListener {
                // The current theme is loaded asynchronously first, so the map settings screen
                // opens with its style already known.
                mapSettingsRepository.getActualMapTheme { actualMapTheme ->
                    val mapThemeStyle: MapThemeStyle = actualMapTheme.mapThemeStyle
                    val mapSettingsScreen =
                        LegacyMapSettingsScreen(carContext, mapSettingsRepository, mapThemeStyle)
                    screenManager.push(mapSettingsScreen)
                }
            }
            .build()
    }

    private fun openRoutePreferences(): Item {
        return Row.Builder()
            .setBrowsable(true)
            .setTitle(carContext.getString(R.string.route_preferences_title))
            .setDebounceOnClickListener {
                // Road features are fetched before the route preferences screen is pushed. The
                // allowed-features map given to this screen is passed on as given.
                preferencesRepository.getRoadFeatures { roadFeatures ->
                    val routePreferencesScreen = LegacyRoutePreferencesScreen(
                        carContext,
                        roadFeatures,
                        autoPlugin,
                        routeFeaturesAllowed
                    )
                    screenManager.push(routePreferencesScreen)
                }
            }
            .build()
    }

    /**
     * This row is built only when allowedOnHighwaysEnabled is non-null, so the false fallback in
     * setChecked only satisfies the nullable type.
     */
    private fun switchAllowedOnHighways(): Item {
        return Row.Builder()
            .setTitle(carContext.getString(R.string.driving_restrictions_dialog_title))
            .setToggle(
                Toggle.Builder { isHighwayAllowed ->
                    onSwitchAllowedOnHighwaysClicked(isHighwayAllowed)
                }
                    .setChecked(allowedOnHighwaysEnabled ?: false)
                    .build()
            ).build()
    }

    private fun switchVoiceCommands(): Item {
        return Row.Builder()
            .setTitle(carContext.getString(R.string.voice_commands_switch_title))
            .setToggle(
                Toggle.Builder { isOn ->
                    onSwitchVoiceCommandsClicked(isOn)
                }.setChecked(areVoiceCommandsEnabled)
                    .build()
            ).build()
    }

    private fun switchSatellite(): Item {
        return Row.Builder()
            .setTitle(carContext.getString(R.string.satellite))
            .setToggle(
                Toggle.Builder { isSatellite ->
                    onSwitchSatelliteClicked(isSatellite)
                }.setChecked(isSatelliteOn)
                    .build()
            ).build()
    }

    private fun switchOffline(): Item {
        return Row.Builder()
            .setTitle(carContext.getString(R.string.offline_mode))
            .setToggle(
                Toggle.Builder { isOffline ->
                    onSwitchOfflineClicked(isOffline)
                }.setChecked(isOfflineModeOn)
                    .build()
            ).build()
    }

    private fun switchSpeedAlert(): Item {
        return Row.Builder()
            .setTitle(carContext.getString(R.string.play_speed_alert_warning))
            .setToggle(
                Toggle.Builder { isOn ->
                    isSpeedAlertOn = isOn
                    // Speed alert changes go straight to the plugin with no repository check. The
                    // init listener keeps the field in step with changes made elsewhere.
                    autoPlugin.setSpeedAlertEnabled(isOn)
                }.setChecked(isSpeedAlertOn)
                    .build()
            )
            .build()
    }
}
