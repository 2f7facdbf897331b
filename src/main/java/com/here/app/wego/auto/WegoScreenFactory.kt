/*
 * Chooses which concrete car screen to build for the settings and shortcuts entries, and returns
 * it as a plain Screen so callers never name the concrete class. Both builders read the same
 * BuildConfig.SETTINGS_WITH_MAP_ENABLED flag, which is fixed when the app is built. So one build
 * always yields either the map-enabled pair or the legacy pair, never a mix. Each builder only
 * forwards its arguments, in order, to the chosen constructor and keeps no state, so the functions
 * can be called in any order and any number of times.
 */
package com.here.app.wego.auto

import androidx.car.app.CarContext
import androidx.car.app.Screen

import com.here.app.wego.BuildConfig
import com.here.app.wego.auto.common.AutoGestureHandler
import com.here.app.wego.auto.common.GestureListener
import com.here.app.wego.auto.common.NavigationManagerHandler
import com.here.app.wego.auto.feature.navigation.data.GuidanceState
import com.here.app.wego.auto.feature.preferences.repository.PreferencesRepository
import com.here.app.wego.auto.feature.recents.repository.RecentsRepository
import com.here.app.wego.auto.feature.route.repository.RouteRepository
import com.here.app.wego.auto.feature.settings.repository.MapSettingsRepository
import com.here.app.wego.auto.feature.settings.screen.LegacySettingsScreen
import com.here.app.wego.auto.feature.settings.screen.SettingsScreen
import com.here.app.wego.auto.feature.shortcuts.repository.ShortcutsRepository
import com.here.app.wego.auto.feature.shortcuts.screen.LegacyShortcutsScreen
import com.here.app.wego.auto.feature.shortcuts.screen.ShortcutsScreen
import com.here.app.wego.auto.plugin.AnalyticsPlugin
import com.here.app.wego.auto.plugin.AutoPlugin
import com.here.sdk.routing.RoadFeatures

/**
 * A stateless singleton: each call constructs a new screen, and nothing is cached between calls.
 */
object WegoScreenFactory {

    /**
     * isTraffic and the defaulted callbacks and handler are passed through unchanged, nulls
     * included. defaultSettings has no default but comes after defaulted parameters, so callers
     * that leave out guidanceState or the callbacks must pass defaultSettings by name.
     */
    fun settingsScreen(
        carContext: CarContext,
        autoPlugin: AutoPlugin,
        preferencesRepository: PreferencesRepository,
        mapSettingsRepository: MapSettingsRepository,
        isTraffic: Boolean?,
        voiceCommandsEnabled: Boolean,
        speedAlertsOn: Boolean,
        offModeOn: Boolean,
        satelliteModeOn: Boolean,
        guidanceState: GuidanceState? = null,
        autoMapAnimationController: (() -> Unit)? = null,
        fleetUpdateRepository: ((Boolean) -> Unit)? = null,
        defaultSettings: Map<RoadFeatures, Boolean>,
        autoGestureHandler: AutoGestureHandler? = null
    ): Screen =
        if (BuildConfig.SETTINGS_WITH_MAP_ENABLED) {
            // The map-enabled variant is the only one that receives autoGestureHandler, which may
            // still be null here.
            SettingsScreen(
                carContext,
                autoPlugin,
                preferencesRepository,
                mapSettingsRepository,
                isTraffic,
                voiceCommandsEnabled,
                speedAlertsOn,
                offModeOn,
                satelliteModeOn,
                guidanceState,
                autoMapAnimationController,
                fleetUpdateRepository,
                defaultSettings,
                autoGestureHandler
            )
        } else {
            // The legacy variant gets the same arguments minus autoGestureHandler, so any handler
            // a caller supplies is dropped when the flag is off.
            LegacySettingsScreen(
                carContext,
                autoPlugin,
                preferencesRepository,
                mapSettingsRepository,
                isTraffic,
                voiceCommandsEnabled,
                speedAlertsOn,
                offModeOn,
                satelliteModeOn,
                guidanceState,
                autoMapAnimationController,
                fleetUpdateRepository,
                defaultSettings
            )
        }

    /**
     * Unlike settingsScreen, every dependency here is required and non-null. The screen type is
     * still chosen by the same settings flag.
     */
    fun shortcutsScreen(
        carContext: CarContext,
        analyticsPlugin: AnalyticsPlugin,
        shortcutsRepository: ShortcutsRepository,
        routeRepository: RouteRepository,
        autoPlugin: AutoPlugin,
        preferencesRepository: PreferencesRepository,
        recentsRepository: RecentsRepository,
        gestureListener: GestureListener,
        mapSettingsRepository: MapSettingsRepository,
        autoGestureHandler: AutoGestureHandler,
        navigationManagerHandler: NavigationManagerHandler
    ): Screen =
        if (BuildConfig.SETTINGS_WITH_MAP_ENABLED) {
            ShortcutsScreen(
                carContext,
                analyticsPlugin,
                shortcutsRepository,
                routeRepository,
                autoPlugin,
                preferencesRepository,
                recentsRepository,
                gestureListener,
                mapSettingsRepository,
                autoGestureHandler,
                navigationManagerHandler
            )
        } else {
            // The legacy shortcuts screen takes the same eleven arguments in the same order as the
            // map-enabled one, so the two branches differ only in the class built.
            LegacyShortcutsScreen(
                carContext,
                analyticsPlugin,
                shortcutsRepository,
                routeRepository,
                autoPlugin,
                preferencesRepository,
                recentsRepository,
                gestureListener,
                mapSettingsRepository,
                autoGestureHandler,
                navigationManagerHandler
            )
        }

}
