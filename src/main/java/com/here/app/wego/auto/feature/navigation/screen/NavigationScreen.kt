package com.here.app.wego.auto.feature.navigation.screen

import android.text.SpannableString

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.car.app.navigation.model.RoutingInfo
import androidx.lifecycle.LifecycleOwner

import com.here.app.wego.R
import com.here.app.wego.auto.WeGoCarSession
import com.here.app.wego.auto.WegoScreenFactory
import com.here.app.wego.auto.common.AmplitudeEvent
import com.here.app.wego.auto.common.AmplitudeProperty
import com.here.app.wego.auto.common.AutoGestureHandler
import com.here.app.wego.auto.common.BaseMapGestureScreen
import com.here.app.wego.auto.common.GuidanceEvent
import com.here.app.wego.auto.common.GuidanceListener
import com.here.app.wego.auto.common.NavigationManagerHandler
import com.here.app.wego.auto.common.getCarIcon
import com.here.app.wego.auto.common.setDebounceOnClickListener
import com.here.app.wego.auto.common.viewToast
import com.here.app.wego.auto.feature.navigation.data.GuidanceCameraMode
import com.here.app.wego.auto.feature.navigation.data.GuidanceRouteProgress
import com.here.app.wego.auto.feature.preferences.repository.PreferencesRepository
import com.here.app.wego.auto.feature.route.data.Route
import com.here.app.wego.auto.feature.route.data.toCarDistance
import com.here.app.wego.auto.feature.route.repository.RouteRepository
import com.here.app.wego.auto.feature.route.screen.RouteNotFoundScreen
import com.here.app.wego.auto.feature.search.data.Place
import com.here.app.wego.auto.feature.settings.repository.MapSettingsRepository
import com.here.app.wego.auto.plugin.AnalyticsPlugin
import com.here.app.wego.auto.plugin.AutoPlugin
import com.here.sdk.routing.RoadFeatures

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The guidance screen. It starts guidance to [place] on the Flutter side (or, coming from the
 * landing screen with no route preview, takes over the guidance already running on the phone) and
 * shows the next maneuver, lanes, distance and time from the route progress Flutter sends.
 * Destination reached and guidance stopped from the notification are handled by
 * NavigationManagerHandler, which pops back to the landing screen.
 */
class NavigationScreen(
    carContext: CarContext,
    private val autoPlugin: AutoPlugin,
    private val analyticsPlugin: AnalyticsPlugin,
    routeRepository: RouteRepository,
    place: Place,
    route: Route,
    audioMode: AudioMode,
    private val preferencesRepository: PreferencesRepository,
    private val autoGestureHandler: AutoGestureHandler,
    private val mapSettingsRepository: MapSettingsRepository,
    private val navigationManagerHandler: NavigationManagerHandler,
    routePreviewScreen: Screen?,
    routeStickiness: Boolean,
    simulating: Boolean = false
) : BaseMapGestureScreen(carContext, autoGestureHandler) {

    /**
     * Starts from the mode passed in. After a tap it follows the preference that Flutter reports.
     */
    private var isVoiceGuidanceMuted = audioMode == AudioMode.MUTED
    private var routeProgress: GuidanceRouteProgress? = null

    /**
     * Main dispatcher, because templates are invalidated on the main thread; cancelled when the
     * screen is destroyed.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    init {
        // The preview screen is used only to tell these two cases apart.
        if (routePreviewScreen == null) {
            // Pushed by the landing screen for a handover: the phone is already guiding.
            autoPlugin.resumeGuidanceFromPhone()
        } else {
            autoPlugin.startGuidance(route.index, place.placeId, routeStickiness)
            // The preview removes itself once this screen is pushed, so its route preview on the
            // map is left here.
            routeRepository.exitRoutePreview(true)
        }
        // Sent in both branches, after guidance has been started or resumed.
        autoPlugin.setMuteVoiceGuidance(isVoiceGuidanceMuted)
        navigationManagerHandler.setNavigationStarted(place)
        analyticsPlugin.logAnalyticsEvent(AmplitudeEvent.GUIDANCE_STARTED)

        // Asynchronous: until the mode arrives, the template shows the gesture handler's current
        // mode. fromLanding false and an instant change apply it without a transition.
        preferencesRepository.getGuidanceCameraMode { cameraMode ->
            autoGestureHandler.onGuidanceStart(cameraMode)
            autoPlugin.setGuidanceCameraMode(cameraMode, fromLanding = false, isInstantChange = true)
            invalidate()
        }

        // Only route progress is handled here; other guidance events go to
        // NavigationManagerHandler. Collection stops when onDestroy cancels the scope.
        scope.launch {
            GuidanceListener.guidanceFlow.collect { event ->
                if (event is GuidanceEvent.RouteProgress) {
                    routeProgress = event.routeProgress
                    // Each progress event rebuilds the template.
                    invalidate()
                }
            }
        }
    }

    /**
     * Stops guidance on the Flutter side and returns to the landing screen. Called by the stop
     * action, by the car's stop (WeGoCarSession.onStopNavigation) and from the settings screen.
     */
    fun finishGuidance() {
        autoPlugin.stopGuidance()
        analyticsPlugin.logAnalyticsEvent(AmplitudeEvent.GUIDANCE_ENDED)
        // Popping to the root destroys this screen, and its onDestroy then marks navigation as
        // ended.
        screenManager.popTo(WeGoCarSession.ROOT_MARKER)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Cancelled first, so a late progress event cannot invalidate a destroyed screen.
        scope.cancel()
        navigationManagerHandler.setNavigationEnded()
        autoGestureHandler.onGuidanceStop()
    }

    override fun onGetTemplate(): Template {
        val builder = NavigationTemplate.Builder()
            .setActionStrip(buildActionStrip())
            .setMapActionStrip(autoGestureHandler.getMapActionStrip())
            .setPanModeListener(autoGestureHandler::observePanMode)

        val progress = routeProgress
        if (progress == null) {
            // No route progress from Flutter yet
            builder.setNavigationInfo(RoutingInfo.Builder().setLoading(true).build())
        } else {
            // Only the first maneuver is shown.
            val maneuver = progress.maneuvers.first()
            val exitSignText = maneuver.exitSignText
            val exitText =
                if (exitSignText != null) "${carContext.getString(R.string.exit)} $exitSignText / " else ""
            val step = navigationManagerHandler.buildCurrentStep(
                maneuver,
                SpannableString(exitText + maneuver.message),
                progress.lanesDirectionsList
            )
            builder.setNavigationInfo(
                RoutingInfo.Builder()
                    .setCurrentStep(step, maneuver.distance.toCarDistance())
                    .build()
            ).setDestinationTravelEstimate(navigationManagerHandler.getTravelEstimate(progress))
        }
        return builder.build()
    }

    private fun buildActionStrip(): ActionStrip = ActionStrip.Builder()
        .addAction(
            Action.Builder()
                .setIcon(carContext.getCarIcon(R.drawable.baseline_close_black_24))
                .setDebounceOnClickListener { finishGuidance() }
                .build()
        )
        .addAction(
            Action.Builder()
                .setIcon(
                    carContext.getCarIcon(
                        if (isVoiceGuidanceMuted) R.drawable.ic_voice_guidance_off
                        else R.drawable.ic_voice_guidance_on
                    )
                )
                .setDebounceOnClickListener {
                    // Flutter switches the voice guidance; the icon follows the state it reports.
                    autoPlugin.onVoiceGuidanceButtonTapped()
                    // The icon is not toggled here. It changes only after the preference is read
                    // back.
                    preferencesRepository.isVoiceGuidanceMuted {
                        isVoiceGuidanceMuted = it
                        invalidate()
                    }
                }
                .build()
        )
        .addAction(
            Action.Builder()
                .setIcon(
                    carContext.getCarIcon(
                        if (autoGestureHandler.cameraMode == GuidanceCameraMode.GUIDANCE)
                            R.drawable.ic_camera_mode_guidance
                        else R.drawable.ic_camera_mode_tracking
                    )
                )
                .setDebounceOnClickListener {
                    // Any mode other than GUIDANCE, USER included, switches to GUIDANCE.
                    val newCameraMode =
                        if (autoGestureHandler.cameraMode == GuidanceCameraMode.GUIDANCE)
                            GuidanceCameraMode.TRACKING
                        else GuidanceCameraMode.GUIDANCE
                    // Also the mode a recenter returns to
                    autoGestureHandler.updateUserChosenGuidanceCameraModeByCompassPress(newCameraMode)
                    autoGestureHandler.updateCameraModeOnCompassPress(newCameraMode)
                }
                .build()
        )
        .addAction(
            Action.Builder()
                .setIcon(carContext.getCarIcon(R.drawable.settings_icon))
                .setDebounceOnClickListener { openSettings() }
                .build()
        )
        .build()

    /**
     * Reads the settings one inside another, like the landing screen, then pushes the settings
     * screen with the guidance state and a way to stop guidance.
     */
    private fun openSettings() {
        analyticsPlugin.logAnalyticsEvent(
            AmplitudeEvent.SETTINGS_TAPPED,
            AmplitudeProperty.SCREEN_NAVIGATION
        )
        // Each read answers asynchronously. The settings screen is pushed only after all six have
        // answered, with the values from that moment.
        preferencesRepository.allowedOnHighwaysEnabled { allowedOnHighways ->
            preferencesRepository.fetchSettings { settings ->
                preferencesRepository.isOfflineModeOn { offMode ->
                    preferencesRepository.isSpeedAlertOn { spaOn ->
                        preferencesRepository.isSatelliteOn { satOn ->
                            preferencesRepository.areVoiceCommandsEnabled { voiceCommandEnabled ->
                                screenManager.pushForResult(
                                    WegoScreenFactory.settingsScreen(
                                        carContext,
                                        autoPlugin,
                                        preferencesRepository,
                                        mapSettingsRepository,
                                        allowedOnHighways,
                                        voiceCommandEnabled,
                                        spaOn,
                                        offMode,
                                        satOn,
                                        navigationManagerHandler.currentGuidanceState(),
                                        this::finishGuidance,
                                        null,
                                        // The road features allowed for the route, keyed by their
                                        // SDK names; an empty map allows all of them.
                                        RoadFeatures.values().filter { settings.containsKey(it.name) }
                                            .associateWith { settings[it.name] == true },
                                        autoGestureHandler
                                    )
                                ) { checkActiveRoutes() }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * After the settings (route preferences) changed: with every active route blocked guidance
     * ends; routes that violate the preferences are only reported.
     */
    private fun checkActiveRoutes() {
        // Runs whenever the settings screen returns, whether or not anything changed.
        preferencesRepository.areActiveRoutesBlocked { blocked ->
            if (blocked) {
                // finishGuidance pops back to the landing screen first, so the not-found screen is
                // pushed on top of it.
                finishGuidance()
                screenManager.push(RouteNotFoundScreen(carContext, isNavigationFlow = true))
            } else {
                preferencesRepository.areActiveRoutesPreferencesViolated { violated ->
                    if (violated) carContext.viewToast(R.string.route_warning_preference_violation)
                }
            }
        }
    }
}
