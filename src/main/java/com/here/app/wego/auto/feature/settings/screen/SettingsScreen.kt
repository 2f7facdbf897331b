/*
 * Builds the in-car settings list that is drawn over the map. It has rows that open the map and
 * route preference sub-screens, and toggles for highway features, voice commands, satellite view,
 * speed alerts and offline mode. Each toggle state lives in a mutable field. Toggle handlers
 * update that field and forward the value to AutoPlugin, while plugin listeners write external
 * changes back and call invalidate so onGetTemplate rebuilds the list. Turning offline mode on
 * goes through asynchronous repository checks that may push other screens or stop guidance.
 */
package com.here.app.wego.auto.feature.settings.screen

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.Header
import androidx.car.app.model.Item
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.car.app.model.Toggle
import androidx.car.app.navigation.model.MapWithContentTemplate
import androidx.lifecycle.LifecycleOwner

import com.here.app.wego.R
import com.here.app.wego.isOfflineModeOn
import com.here.app.wego.auto.common.AutoGestureHandler
import com.here.app.wego.auto.common.BaseMapGestureScreen
import com.here.app.wego.auto.common.setDebounceOnClickListener
import com.here.app.wego.auto.common.setGestureHandler
import com.here.app.wego.auto.common.viewToast
import com.here.app.wego.auto.feature.navigation.data.GuidanceState
import com.here.app.wego.auto.feature.preferences.repository.PreferencesRepository
import com.here.app.wego.auto.feature.settings.repository.MapSettingsRepository
import com.here.app.wego.auto.feature.settings.screen.map.MapSettingsScreen
import com.here.app.wego.auto.feature.settings.screen.routepreferences.RoutePreferencesScreen
import com.here.app.wego.auto.plugin.AutoPlugin
import com.here.sdk.routing.RoadFeatures

/**
 * The constructor values are the starting toggle states, and the fields are overwritten as the
 * user or the plugin changes them; a null allowedOnHighwaysEnabled hides the highway row entirely.
 */
class SettingsScreen(
    carContext: CarContext,
    private val autoPlugin: AutoPlugin,
    private val preferencesRepository: PreferencesRepository,
    private val mapSettingsRepository: MapSettingsRepository,
    private var allowedOnHighwaysEnabled: Boolean?,
    private var areVoiceCommandsEnabled: Boolean,
    private var isSpeedAlertOn: Boolean,
    private var isOfflineModeOn: Boolean,
    private var isSatelliteOn: Boolean,
    private var guidanceState: GuidanceState? = null,
    private var stopGuidanceCallback: (() -> Unit)? = null,
    private var satelliteModeEnabledCallback: ((Boolean) -> Unit)? = null,
    private var routeFeaturesAllowed: Map<RoadFeatures, Boolean>,
    private val autoGestureHandler: AutoGestureHandler? = null
) : BaseMapGestureScreen(carContext, autoGestureHandler) {

    /**
     * Set before the asynchronous offline route check and cleared in its callback, so repeated
     * taps while a check is pending start no second check.
     */
    private var offlineRouteValidationInProgress = false

    /**
     * Each listener compares before invalidating, so a value this screen has already stored (for
     * example, after its own toggle handler ran) causes no extra template rebuild.
     */
    init {
        autoPlugin.setOnOfflineModeValueChangedListener {
            if (isOfflineModeOn != it) {
                isOfflineModeOn = it
                invalidate()
            }
        }
        autoPlugin.setOnMapViewModeChangedListener {
            if (isSatelliteOn != it) {
                isSatelliteOn = it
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

    private fun openMap(): Item {
        return Row.Builder()
            .setBrowsable(true)
            .setTitle(carContext.getString(R.string.map))
            .setDebounceOnClickListener {
                // The current theme is fetched asynchronously, and the sub-screen is pushed only
                // once the callback delivers the style it needs as its starting value.
                mapSettingsRepository.getActualMapTheme { style ->
                    screenManager.push(
                        MapSettingsScreen(
                            carContext,
                            mapSettingsRepository,
                            style.mapThemeStyle,
                            autoGestureHandler,
                            autoPlugin
                        )
                    )
                }
            }
            .build()
    }

    /**
     * Storing the value locally keeps the checked state correct the next time the template is
     * rebuilt.
     */
    private fun onSwitchAllowedOnHighwaysClicked(allowedOnHighways: Boolean) {
        this.allowedOnHighwaysEnabled = allowedOnHighways
        autoPlugin.setAllowedOnHighwaysEnabled(allowedOnHighways)
    }

    private fun openRoutePreferences(): Item {
        return Row.Builder()
            .setBrowsable(true)
            .setTitle(carContext.getString(R.string.route_preferences))
            .setDebounceOnClickListener {
                // Road features are loaded first, and the route preferences screen is pushed from
                // the callback along with the allowed-feature map this screen was given.
                preferencesRepository.getRoadFeatures { roadFeatures ->
                    screenManager.push(
                        RoutePreferencesScreen(
                            carContext,
                            roadFeatures,
                            autoPlugin,
                            routeFeaturesAllowed,
                            autoGestureHandler
                        )
                    )
                }
            }.build()
    }

    /**
     * onGetTemplate only adds this row when allowedOnHighwaysEnabled is non-null, so the false
     * fallback is never used for display.
     */
    private fun switchAllowedOnHighways(): Item {
        return Row.Builder()
            .setTitle(carContext.getString(R.string.use_highway_features))
            .setToggle(
                Toggle.Builder { checked ->
                    onSwitchAllowedOnHighwaysClicked(checked)
                }
                    .setChecked(allowedOnHighwaysEnabled ?: false)
                    .build()
            )
            .build()
    }

    /**
     * Turning offline mode off is immediate. Turning it on first needs an installed offline map
     * and, during active guidance, a confirmed offline route. Until those pass, the field stays
     * unchanged.
     */
    private fun onSwitchOfflineClicked(isOn: Boolean) {
        if (isOn) {
            this.preferencesRepository.isAnyOfflineMapInstalled { isAnyOfflineMapInstalled ->
                when (isAnyOfflineMapInstalled) {
                    // Without any offline map, an explanatory screen is pushed and offline mode is
                    // not switched on.
                    false -> {
                        screenManager.push(
                            NoMapsInstalledScreen(
                                carContext,
                                autoGestureHandler,
                                autoPlugin
                            )
                        )
                    }
                    true -> {
                        // Guidance counts as active when a state is present and it is not
                        // DISABLED; only then must the current route be checked for offline
                        // support.
                        if (this.guidanceState != null &&
                            this.guidanceState != GuidanceState.DISABLED
                        ) {
                            // A tap during a pending check is dropped rather than queued.
                            if (!offlineRouteValidationInProgress) {
                                offlineRouteValidationInProgress = true
                                this.preferencesRepository.checkIfOfflineRouteIsPossible { result ->
                                    if (result) {
                                        isOfflineModeOn = true
                                        autoPlugin.setOfflineMode(true)
                                        // Offline mode disables satellite imagery, so the user is
                                        // warned; isSatelliteOn itself is left untouched here.
                                        if (isSatelliteOn) {
                                            carContext.viewToast(
                                                R.string.satellite_view_isnt_available
                                            )
                                        }
                                    } else {
                                        // Offline mode stays off on this branch. The pushed
                                        // screen's result decides whether guidance continues.
                                        screenManager.pushForResult(
                                            NoOfflineRoutesFoundScreen(
                                                carContext,
                                                autoGestureHandler
                                            )
                                        ) {
                                            // Only an explicit false result stops guidance
                                            if (it != null && !(it as Boolean)) {
                                                stopGuidanceCallback?.invoke()
                                            }
                                        }
                                    }
                                    // The flag is cleared in both branches as soon as the route
                                    // check answers, before any pushed screen returns its result.
                                    offlineRouteValidationInProgress = false
                                }
                            }
                        } else {
                            // With no active guidance, there is no route to validate, so offline
                            // mode is enabled directly.
                            isOfflineModeOn = true
                            autoPlugin.setOfflineMode(true)
                        }
                    }
                }
            }
        } else {
            isOfflineModeOn = false
            autoPlugin.setOfflineMode(false)
        }
    }

    private fun switchOffline(): Item {
        return Row.Builder().setTitle(carContext.getString(R.string.offline))
            .setToggle(Toggle.Builder { checked ->
                onSwitchOfflineClicked(checked)
            }.setChecked(isOfflineModeOn).build())
            .build()
    }

    /**
     * Offline state is read from carContext rather than the local field. When satellite is
     * refused, invalidate redraws the toggle as off, because the host already showed it checked.
     */
    private fun onSwitchSatelliteClicked(isOn: Boolean) {
        if (isOn) {
            if (carContext.isOfflineModeOn) {
                isSatelliteOn = false
                carContext.viewToast(R.string.satellite_view_isnt_available)
                // Without this rebuild, the toggle would stay visually on while isSatelliteOn is
                // false.
                invalidate()
            } else {
                isSatelliteOn = true
                autoPlugin.setSatellite(true)
                // Both branches notify the optional callback after the plugin is updated.
                satelliteModeEnabledCallback?.invoke(true)
            }
        } else {
            isSatelliteOn = false
            autoPlugin.setSatellite(false)
            satelliteModeEnabledCallback?.invoke(false)
        }
    }

    private fun switchSatellite(): Item {
        return Row.Builder().setTitle(carContext.getString(R.string.satellite))
            .setToggle(Toggle.Builder { checked ->
                onSwitchSatelliteClicked(checked)
            }.setChecked(isSatelliteOn).build())
            .build()
    }

    private fun onSwitchVoiceCommandsClicked(isOn: Boolean) {
        // The repository is asked whether voice commands are allowed at the system level before
        // any change is applied.
        this.preferencesRepository.areVoiceCommandsEnabled { commandsEnabled ->
            when (commandsEnabled) {
                // If they are not allowed and the user turns the toggle on, it is reverted with a
                // hint. Turning it off in that state matches no branch, so neither the field nor
                // the plugin is updated.
                false -> if (isOn) {
                    areVoiceCommandsEnabled = false
                    carContext.viewToast(
                        R.string.please_first_enable_voice_command_settings_in_android_system
                    )
                    invalidate()
                }
                else -> {
                    areVoiceCommandsEnabled = isOn
                    autoPlugin.setVoiceCommandsEnabled(isOn)
                }
            }
        }
    }

    private fun switchVoiceCommands(): Item {
        return Row.Builder().setTitle(carContext.getString(R.string.voice_commands))
            .setToggle(
                Toggle.Builder { checked ->
                    onSwitchVoiceCommandsClicked(checked)
                }
                    .setChecked(areVoiceCommandsEnabled)
                    .build()
            )
            .build()
    }

    /**
     * Speed alerts need no precondition; the new value is stored and sent to the plugin right
     * away, and the plugin listener in init skips the echo because the field already matches.
     */
    private fun switchSpeedAlert(): Item {
        return Row.Builder().setTitle(carContext.getString(R.string.speed_limit_warning))
            .setToggle(Toggle.Builder {
                isSpeedAlertOn = it
                autoPlugin.setSpeedAlertEnabled(isSpeedAlertOn)
            }.setChecked(isSpeedAlertOn).build())
            .build()
    }

    /**
     * Rows appear in a fixed order, and the highway row is present only when its state is known.
     */
    override fun onGetTemplate(): Template {
        val listBuilder = ItemList.Builder().apply {
            addItem(openMap())
            allowedOnHighwaysEnabled?.let { addItem(switchAllowedOnHighways()) }
            addItem(openRoutePreferences())
            addItem(switchVoiceCommands())
            addItem(switchSatellite())
            addItem(switchSpeedAlert())
            addItem(switchOffline())
        }
        // Wrapping the list in MapWithContentTemplate keeps the map visible behind it, with the
        // shared gesture handler attached.
        return MapWithContentTemplate.Builder()
            .setGestureHandler(autoGestureHandler)
            .setContentTemplate(
                ListTemplate.Builder()
                    .setSingleList(listBuilder.build())
                    .setHeader(
                        Header.Builder()
                            .setTitle(carContext.getString(R.string.settings))
                            .setStartHeaderAction(Action.BACK)
                            .build()
                    )
                    .build()
            )
            .build()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // The template rebuilds whenever the plugin reports a change in the native visible area,
        // but only while this screen is started.
        autoPlugin.addOnNativeVisibleAreaChangedListener(this::invalidate)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // Removing the listener in onStop mirrors onStart, so a stopped screen receives no further
        // visible-area updates.
        autoPlugin.removeOnNativeVisibleAreaChangedListener(this::invalidate)
    }

    /**
     * This screen does nothing extra when invalidated; the rebuild happens entirely in
     * onGetTemplate.
     */
    override fun onInvalidate() {}
}
