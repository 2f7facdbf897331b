/*
 * Shows alternative routes to a chosen place on the car screen and lets the driver pick one and
 * start guidance. Construction records the place as a recent, asks the route repository for routes
 * and registers a back handler. The asynchronous trip result goes through a preferences check that
 * picks a special case, may show a toast or open a not-found screen, and then stores the result in
 * uiState and invalidates. onGetTemplate renders a loading template until then, and afterwards a
 * list of route rows built from duration, distance, transport icon and traffic spans. Selection,
 * the first render and onInvalidate redraw the map preview for selectRouteIndex, and the start
 * action hands the chosen route to a navigation screen.
 */
package com.here.app.wego.auto.feature.route.screen

import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.CarIconSpan
import androidx.car.app.model.CarSpan
import androidx.car.app.model.DistanceSpan
import androidx.car.app.model.DurationSpan
import androidx.car.app.model.ForegroundCarColorSpan
import androidx.car.app.model.Header
import androidx.car.app.model.ItemList
import androidx.car.app.model.Row
import androidx.car.app.navigation.model.RoutePreviewNavigationTemplate
import androidx.lifecycle.LifecycleOwner

import com.here.app.wego.BuildConfig
import com.here.app.wego.R
import com.here.app.wego.auto.common.AmplitudeEvent
import com.here.app.wego.auto.common.AutoGestureHandler
import com.here.app.wego.auto.common.BaseMapGestureScreen
import com.here.app.wego.auto.common.DateTimeUtils
import com.here.app.wego.auto.common.GestureListener
import com.here.app.wego.auto.common.NavigationManagerHandler
import com.here.app.wego.auto.common.CarResourceManager
import com.here.app.wego.auto.common.setGestureHandler
import com.here.app.wego.auto.common.setDebounceOnClickListener
import com.here.app.wego.auto.common.viewToast
import com.here.app.wego.auto.common.toForegroundColor
import com.here.app.wego.auto.feature.navigation.data.GuidanceCameraMode
import com.here.app.wego.auto.feature.navigation.screen.NavigationScreen
import com.here.app.wego.auto.feature.preferences.repository.PreferencesRepository
import com.here.app.wego.auto.feature.recents.repository.RecentsRepository
import com.here.app.wego.auto.feature.route.data.toCarDistance
import com.here.app.wego.auto.feature.route.data.Route
import com.here.app.wego.auto.feature.route.data.Traffic
import com.here.app.wego.auto.feature.route.data.TrafficSeverity
import com.here.app.wego.auto.feature.route.data.TripResult
import com.here.app.wego.auto.feature.route.repository.RouteRepository
import com.here.app.wego.auto.feature.search.data.Place
import com.here.app.wego.auto.feature.settings.repository.MapSettingsRepository
import com.here.app.wego.auto.plugin.AnalyticsPlugin
import com.here.app.wego.auto.plugin.AutoPlugin

import java.util.Locale

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

/**
 * Route preview screen for one destination; transportMode, when given, is forwarded to route
 * calculation and is the fallback icon mode for rows.
 */
class RoutePreviewScreen(
    carContext: CarContext,
    private val analyticsPlugin: AnalyticsPlugin,
    private val place: Place,
    private val routeRepository: RouteRepository,
    private val autoPlugin: AutoPlugin,
    private val preferencesRepository: PreferencesRepository,
    recentsRepository: RecentsRepository,
    private val gestureListener: GestureListener,
    private val mapSettingsRepository: MapSettingsRepository,
    private val autoGestureHandler: AutoGestureHandler,
    private val navigationManagerHandler: NavigationManagerHandler,
    private val transportMode: String? = null
) : BaseMapGestureScreen(carContext, autoGestureHandler) {

    /**
     * Position in result.routes of the chosen route, also passed as the route id to
     * displayRoutePreviewForRouteId; starting at 0 preselects the first route.
     */
    private var selectRouteIndex = 0
    /**
     * Set when Start is tapped so onInvalidate stops redrawing the preview once guidance takes
     * over.
     */
    private var isNavigating = false
    /**
     * Becomes true once the list has been scrolled past its first item and never resets; it feeds
     * the route stickiness passed to navigation.
     */
    private var isRouteListInteracted = false
    /**
     * One-shot flag so the delayed first preview drawing in onGetTemplate happens only once.
     */
    private var isInitialRouteDisplay = true
    /**
     * Mutated in place by the trip-result callback and read by onGetTemplate.
     */
    private val uiState = UiState()

    init {
        recentsRepository.updateLatestRecent(place)
        // The callback fires later, so onGetTemplate keeps returning the loading template until
        // updateInitialization runs.
        routeRepository.calculateRoute(place.coordinates, transportMode) { tripResult ->
            updateUiStateBasedOnTripResult(tripResult)
        }

        carContext.onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(
            true
        ) {
            override fun handleOnBackPressed() {
                // Clears the route preview in the repository before the screen is popped, so the
                // map does not keep showing routes after leaving.
                routeRepository.exitRoutePreview(false)
                screenManager.pop()
            }
        })
    }

    /**
     * State of the Route Preview screen.
     * @param initialization State of route calculation.
     * @param specialCase Applicable only in special cases, when null there is no special case to handle.
     */
    data class UiState(
        var specialCase: SpecialCase? = null,
        var initialization: Initialization = Initialization.Loading
    ) {
        /**
         * Loading is the starting state; Success carries the result that every later template is
         * built from.
         */
        sealed class Initialization {
            /**
             * Initialization in progress - trip not yet calculated.
             */
            object Loading : Initialization()

            /**
             * Successful initialization provides a trip result that shall be used.
             */
            data class Success(val tripResult: TripResult) : Initialization()
        }

        /**
         * Priority among these cases is set by updateSpecialCase: RoadsBlocked, then
         * PreferencesViolated, then NoResults.
         */
        sealed class SpecialCase {
            /**
             * No route alternatives were found for the route request.
             */
            object NoResults : SpecialCase()

            /**
             * Route alternatives violate the route preferences.
             */
            object PreferencesViolated : SpecialCase()

            /**
             * Route alternatives are blocked by an active road closure.
             */
            object RoadsBlocked : SpecialCase()
        }
    }

    /**
     * Builds the template for the current UI state.
     */
    @Synchronized
    override fun onGetTemplate(): RoutePreviewNavigationTemplate {
        // Chooses the template from the stored state; a Success result is rebuilt on every
        // invalidate, so the selected index shown always comes from selectRouteIndex.
        return when (val initialization = uiState.initialization) {
            is UiState.Initialization.Loading -> buildLoadingTemplate()
            is UiState.Initialization.Success -> {
                // The flag is cleared before building, so even later Success renders skip the
                // delay.
                if (isInitialRouteDisplay) {
                    isInitialRouteDisplay = false

                    /**
                     * On first display, wait briefly and show the route preview before building the template.
                     */
                    runBlocking {
                        // The first drawing of the selected route happens here, after the wait and
                        // before the template with the list is returned.
                        delay(700)
                        routeRepository.displayRoutePreviewForRouteId(selectRouteIndex)
                        buildInitializedTemplate(initialization.tripResult)
                    }
                } else {
                    buildInitializedTemplate(initialization.tripResult)
                }
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        // Logs the request once per screen creation, independent of whether calculation succeeds.
        analyticsPlugin.logAnalyticsEvent(AmplitudeEvent.ROUTE_REQUESTED)
    }

    override fun onInvalidate() {
        // Keep the route preview shown while navigation is not started
        // and the camera is not controlled by the user.
        if (!isNavigating && autoGestureHandler.cameraMode != GuidanceCameraMode.USER) {
            // Redraws the currently selected route, for example after a map refresh, unless the
            // user has moved the camera.
            routeRepository.displayRoutePreviewForRouteId(selectRouteIndex)
        }
        super.onInvalidate()
    }

    /**
     * Combines the route list, the Start action and a back header titled with the options string.
     */
    private fun buildInitializedTemplate(result: TripResult): RoutePreviewNavigationTemplate =
        RoutePreviewNavigationTemplate.Builder()
            .setGestureHandler(autoGestureHandler)
            .setItemList(buildItemListFromTripResult(result))
            .setNavigateAction(buildNavigateAction(result))
            .setHeader(Header.Builder()
                .setTitle(carContext.getString(R.string.options))
                .setStartHeaderAction(Action.BACK).build())
            .build()

    /**
     * Each TripResult route becomes one row in the same order, so a list index equals an index
     * into result.routes.
     */
    private fun buildItemListFromTripResult(result: TripResult): ItemList {
        val itemListBuilder = ItemList.Builder()
            .setOnSelectedListener {
                // The index received here is the row position and is used directly as the route
                // index.
                onRouteSelected(it)
            }
            .setSelectedIndex(selectRouteIndex)
            .setOnItemsVisibilityChangedListener { startIndex, _ ->
                if (startIndex > 0) {
                    // A visible range starting above 0 means the user scrolled; returning to the
                    // top does not clear the flag.
                    isRouteListInteracted = true
                }
            }

        result.routes.forEach {
            itemListBuilder.addItem(buildRowFromRoute(it, result.transportMode))
        }
        return itemListBuilder.build()
    }

    /**
     * Same header as the route list, but with a loading indicator and no items or navigate action.
     */
    private fun buildLoadingTemplate(): RoutePreviewNavigationTemplate {
        return RoutePreviewNavigationTemplate.Builder()
            .setGestureHandler(autoGestureHandler)
            .setHeader(Header.Builder()
                .setTitle(carContext.getString(R.string.options))
                .setStartHeaderAction(Action.BACK).build())
            .setLoading(true)
            .build()
    }

    /**
     * The Start action reads selectRouteIndex only when tapped, so it always uses the latest
     * selection.
     */
    private fun buildNavigateAction(result: TripResult): Action {
        return Action.Builder()
            .setTitle(carContext.getString(R.string.route_preview_start_action))
            .setDebounceOnClickListener {
                // Set before the audio mode lookup so any invalidate during the wait skips the
                // preview redraw.
                isNavigating = true
                // The navigation screen is created only inside this callback, once the audio mode
                // is known.
                preferencesRepository.getAudioMode { audioMode ->
                    screenManager.push(
                        NavigationScreen(
                            carContext,
                            autoPlugin,
                            analyticsPlugin,
                            routeRepository,
                            place,
                            result.routes[selectRouteIndex],
                            audioMode,
                            preferencesRepository,
                            autoGestureHandler,
                            mapSettingsRepository,
                            navigationManagerHandler,
                            this,
                            RouteStickinessHandler(
                                selectRouteIndex,
                                isRouteListInteracted
                            ).routeStickiness
                        )
                    )

                    // Removing this screen after the push leaves the navigation screen on a stack
                    // without the preview beneath it.
                    screenManager.remove(this@RoutePreviewScreen)
                }
            }
            .build()
    }

    /**
     * Callers pass the trip result's transport mode; the default is this screen's constructor
     * value, which may be null.
     */
    private fun buildRowFromRoute(route: Route, transportMode: String? = this.transportMode): Row {
        val row = Row.Builder()
        // Rounded duration is converted to Long because DurationSpan.create takes a long.
        val distanceSpan = DistanceSpan.create(route.distance.toCarDistance())
        val durationSpan =
            DurationSpan.create(DateTimeUtils.roundToFullMin(route.duration).toLong())

        // When the build flag is off, the span is null and the first-line builders take their
        // icon-free layouts.
        val transportModeSpan =
            if (BuildConfig.TRANSPORTATION_MODE_ICON_ENABLED) buildTransportModeSpan(
                transportMode
            ) else null

        // With traffic, the title shows duration and distance and the second line shows traffic;
        // without it, the title shows duration and the second line shows distance.
        val spannedSecondLine =
            if (shouldTrafficBeDisplayed(route.traffic)) { // Display traffic info
                val firstLine =
                    getFirstLineWithTraffic(durationSpan, distanceSpan, transportModeSpan)
                row.setTitle(firstLine)

                // Non-null here because shouldTrafficBeDisplayed returned true only for a non-null
                // traffic.
                getSecondLineWithTraffic(route.traffic!!)
            } else { // Do not display traffic info
                val firstLine = getFirstLineWithoutTraffic(durationSpan, transportModeSpan)
                row.setTitle(firstLine)

                getSecondLineWithoutTraffic(distanceSpan)
            }

        // The title is already set. This adds the row's second text line.
        row.addText(spannedSecondLine)

        return row.build()
    }

    /**
     * The icon is chosen from the transport mode and centered on the text line.
     */
    private fun buildTransportModeSpan(transportMode: String?): CarSpan =
        CarIconSpan.create(
            CarResourceManager.getTransportModeIcon(
                carContext,
                transportMode
            ), CarIconSpan.ALIGN_CENTER
        )

    private fun exitToRouteNotFoundScreen() {
        screenManager.push(RouteNotFoundScreen(carContext))
        // Finishing after the push takes this preview off the stack, so back from the not-found
        // screen does not return here.
        finish()
    }

    private fun getFirstLineWithTraffic(
        durationSpan: DurationSpan,
        distanceSpan: DistanceSpan,
        transportModeSpan: CarSpan?
    ): SpannableString {
        // The first line is composed like this: (transport mode icon) duration · distance
        val isRTL =
            TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
        // Each placeholder character is replaced by a span, so the span offsets must match the
        // string positions; RTL reverses the order so icon and duration stay at the reading start.
        return if (transportModeSpan != null) {
            if (isRTL) {
                // In RTL, distance covers position 0, duration position 4 and the icon position 6,
                // mirroring the LTR layout.
                val firstLine = SpannableString("  ·    ")
                firstLine.setSpan(distanceSpan, 0, 1, 0)
                firstLine.setSpan(durationSpan, 4, 5, 0)
                firstLine.setSpan(transportModeSpan, 6, 7, 0)
                firstLine
            } else {
                // DO NOT APPLY AUTO-FORMATTING ON THIS BLOCK
                val firstLine = SpannableString("    ·  ")
                // Icon covers position 0, duration position 2 and distance position 6, with the
                // dot between duration and distance.
                firstLine.setSpan(transportModeSpan, 0, 1, 0)
                firstLine.setSpan(durationSpan, 2, 3, 0)
                firstLine.setSpan(distanceSpan, 6, 7, 0)
                firstLine
            }
        } else {
            if (isRTL) {
                // Without an icon, RTL puts distance at position 0 and duration at position 4.
                val firstLine = SpannableString("  ·  ")
                firstLine.setSpan(distanceSpan, 0, 1, 0)
                firstLine.setSpan(durationSpan, 4, 5, 0)
                return firstLine
            }
            // LTR without an icon puts duration at position 0 and distance at position 4.
            val firstLine = SpannableString("  ·  ")
            firstLine.setSpan(durationSpan, 0, 1, 0)
            firstLine.setSpan(distanceSpan, 4, 5, 0)
            return firstLine
        }
    }

    /**
     * Builds the first line showing only the duration (with the transport mode icon, if any).
     */
    private fun getFirstLineWithoutTraffic(
        durationSpan: DurationSpan,
        transportModeSpan: CarSpan?
    ): SpannableString {
        // The first line is composed like this: (transport mode icon) duration
        val isRTL =
            TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

        // With an icon, the duration and icon swap places between RTL and LTR; each covers one of
        // positions 0 and 2.
        return if (transportModeSpan != null) {
            if (isRTL) {
                val firstLine = SpannableString("   ")
                firstLine.setSpan(durationSpan, 0, 1, 0)
                firstLine.setSpan(transportModeSpan, 2, 3, 0)
                firstLine
            } else {
                val firstLine = SpannableString("   ")
                firstLine.setSpan(transportModeSpan, 0, 1, 0)
                firstLine.setSpan(durationSpan, 2, 3, 0)
                firstLine
            }
        } else {
            // Without an icon, direction does not matter because the line is a single duration
            // span.
            val firstLine = SpannableString(" ")
            firstLine.setSpan(durationSpan, 0, 1, 0)
            firstLine
        }
    }

    /**
     * The string resource must contain a '*', which is replaced by the traffic duration span.
     */
    private fun getSecondLineWithTraffic(traffic: Traffic): SpannableString {
        // When there is traffic available, the '*' in the second line is replaced by the traffic duration
        val secondLine = SpannableString(carContext.getString(R.string.route_preview_with_traffic))
        val durationWithTrafficSpan =
            DurationSpan.create(
                DateTimeUtils.roundToFullMin(traffic.trafficDuration).toLong()
            )
        // Only the first '*' is replaced; later ones stay as text.
        val patternToBeReplacedIndex = secondLine.indexOf('*')
        val trafficColorSpan =
            ForegroundCarColorSpan.create(traffic.trafficSeverity.toForegroundColor())
        secondLine.setSpan(
            durationWithTrafficSpan,
            patternToBeReplacedIndex,
            patternToBeReplacedIndex + 1,
            0
        )
        // The color span covers the whole line, so the text and the inserted duration share the
        // severity color.
        secondLine.setSpan(trafficColorSpan, 0, secondLine.length, 0)
        return secondLine
    }

    /**
     * Builds the second line showing the distance.
     */
    private fun getSecondLineWithoutTraffic(distanceSpan: DistanceSpan): SpannableString {
        val secondLine = SpannableString(" ")
        secondLine.setSpan(distanceSpan, 0, 1, 0)
        return secondLine
    }

    /**
     * Stores the choice and redraws the map preview at once; the list shows the new selection on
     * the next template build.
     */
    private fun onRouteSelected(index: Int) {
        selectRouteIndex = index
        routeRepository.displayRoutePreviewForRouteId(selectRouteIndex)
    }

    /**
     * A traffic object with severity NONE is treated like missing traffic, so its row shows the
     * distance line instead.
     */
    private fun shouldTrafficBeDisplayed(trafficInfo: Traffic?): Boolean {
        return trafficInfo != null && trafficInfo.trafficSeverity != TrafficSeverity.NONE
    }

    private fun updateInitialization(result: TripResult) {
        uiState.initialization = UiState.Initialization.Success(result)
        // Invalidation makes the host call onGetTemplate again, which replaces the loading
        // template with the route list.
        invalidate()
    }

    /**
     * Selects a special case to display based on trip calculation result and route blockage status.
     * @param result Calculation result to process.
     * @param preferencesViolation Indication if calculation result violates user preferences.
     * @param roadBlockage Indication if calculation result is totally blocked because of road closure.
     */
    private fun updateSpecialCase(
        result: TripResult,
        preferencesViolation: Boolean,
        roadBlockage: Boolean
    ) {
        // Checked in order, so one case wins: blocked and violated together yield RoadsBlocked,
        // and an empty route list counts only if neither flag is set.
        return when {
            roadBlockage -> {
                uiState.specialCase = UiState.SpecialCase.RoadsBlocked
            }
            preferencesViolation -> {
                uiState.specialCase = UiState.SpecialCase.PreferencesViolated
            }
            result.routes.isEmpty() -> {
                uiState.specialCase = UiState.SpecialCase.NoResults
            }
            else -> {
                // Clearing here means a later result without issues removes an earlier special
                // case.
                uiState.specialCase = null
            }
        }
    }

    /**
     * Updates UI based on special case handling associated with trip calculation result.
     */
    private fun updateUiBasedOnSpecialCase() {
        // Only NoResults leaves the screen; the two warnings show a toast while the routes still
        // appear.
        when (uiState.specialCase) {
            UiState.SpecialCase.NoResults -> {
                exitToRouteNotFoundScreen()
                return
            }
            UiState.SpecialCase.PreferencesViolated -> carContext.viewToast(
                R.string.route_warning_preference_violation
            )
            UiState.SpecialCase.RoadsBlocked -> carContext.viewToast(
                R.string.route_warning_blocked
            )
            null -> {
                // No special case found at route preview level.
            }
        }
    }

    private fun updateUiStateBasedOnTripResult(result: TripResult) {
        // All three steps run in the callback, after the violation and blockage check, in this
        // order: choose the case, react to it, then store the result and invalidate.
        preferencesRepository.areActiveRoutesPreferencesViolatedAndBlocked(result) {
            updateSpecialCase(result, it.isPreferencesViolated, it.isRoutesBlocked)
            updateUiBasedOnSpecialCase()
            updateInitialization(result)
        }
    }
}
