/*
 * Builds the root Android Auto screen: a place-list navigation template with three browsable rows
 * (shortcuts, recents, collections) and an action strip for search and settings, each of which
 * pushes another screen. Construction wires listeners on the car surface, which reset the gesture
 * handler and reapply the map theme. On the same surface event an intent query, if one was given,
 * is handled once a first position fix exists. A query is parsed into empty, free-text or
 * coordinate form; the stack is popped to root and the matching screen is pushed after a 250 ms
 * delay. One main-thread handler carries both the delayed gesture reset and these delayed pushes,
 * and pushScreenDelayed clears every pending message on it.
 */
package com.here.app.wego.auto.feature.landing.screen

import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.Header
import androidx.car.app.model.Item
import androidx.car.app.model.ItemList
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.PlaceListNavigationTemplate
import androidx.lifecycle.LifecycleOwner

import com.here.app.wego.FlutterServicePlugin
import com.here.app.wego.R
import com.here.app.wego.WeGoFlutterManager
import com.here.app.wego.auto.WegoScreenFactory
import com.here.app.wego.auto.common.AmplitudeEvent
import com.here.app.wego.auto.common.AmplitudeProperty
import com.here.app.wego.auto.common.AutoGestureHandler
import com.here.app.wego.auto.common.BaseMapGestureScreen
import com.here.app.wego.auto.common.GestureListener
import com.here.app.wego.auto.common.NavigationManagerHandler
import com.here.app.wego.auto.common.getCarIcon
import com.here.app.wego.auto.common.setDebounceOnClickListener
import com.here.app.wego.auto.common.setGestureHandler
import com.here.app.wego.auto.feature.collections.repository.CollectionsRepository
import com.here.app.wego.auto.feature.collections.screen.CollectionsScreen
import com.here.app.wego.auto.feature.navigation.screen.NavigationScreen
import com.here.app.wego.auto.feature.places.screen.PlaceListScreen
import com.here.app.wego.auto.feature.preferences.repository.PreferencesRepository
import com.here.app.wego.auto.feature.recents.repository.RecentsRepository
import com.here.app.wego.auto.feature.recents.screen.RecentsScreen
import com.here.app.wego.auto.feature.route.data.Route
import com.here.app.wego.auto.feature.route.repository.RouteRepository
import com.here.app.wego.auto.feature.route.screen.RoutePreviewScreen
import com.here.app.wego.auto.feature.search.data.Place
import com.here.app.wego.auto.feature.search.repository.SearchRepository
import com.here.app.wego.auto.feature.search.screen.SearchScreen
import com.here.app.wego.auto.feature.settings.repository.MapSettingsRepository
import com.here.app.wego.auto.feature.shortcuts.repository.ShortcutsRepository
import com.here.app.wego.auto.plugin.AnalyticsPlugin
import com.here.app.wego.auto.plugin.AutoPlugin

class LandingScreen(
    carContext: CarContext,
    private val autoPlugin: AutoPlugin,
    private val analyticsPlugin: AnalyticsPlugin,
    private val searchRepository: SearchRepository,
    private val recentsRepository: RecentsRepository,
    private val routeRepository: RouteRepository,
    private val preferencesRepository: PreferencesRepository,
    private val shortcutsRepository: ShortcutsRepository,
    private val collectionsRepository: CollectionsRepository,
    private val mapSettingsRepository: MapSettingsRepository,
    private val gestureListener: GestureListener,
    private val autoGestureHandler: AutoGestureHandler,
    private val navigationManagerHandler: NavigationManagerHandler,
    private val intentQuery: String = ""
) : BaseMapGestureScreen(carContext, autoGestureHandler) {

    /**
     * When true the template is built with only its header and loading state, without rows or
     * action strip.
     */
    private var isLoading = false
    /**
     * Bound to the main looper so posted work, which touches screenManager and the gesture
     * handler, runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Picks the delay of the gesture reset below: the first reset waits 500 ms, later ones are
     * posted with 0 ms.
     */
    private var isAutoGestureHandlerReInitialized = false

    private companion object {
        private const val TAG = "LandingScreen"
    }

    init {
        // The marker theme arrives through a callback and is copied onto the Flutter manager;
        // nothing happens if no manager instance exists.
        preferencesRepository.getMarkerTheme {
            WeGoFlutterManager.instance?.markerTheme = it
        }

        analyticsPlugin.logAnalyticsEvent(AmplitudeEvent.STARTED)

        // Runs on every surface-available event, but the gesture handler is reset only while this
        // screen is on top, so a pushed screen keeps its own gesture handling.
        autoPlugin.addOnSurfaceAvailableListener {
            if(screenManager.top is LandingScreen){
                // Example: the first surface event posts the reset with a 500 ms delay and sets
                // the flag, so any later event posts it with 0 ms.
                handler.postDelayed(
                    {
                        autoGestureHandler.resetWith()
                        isAutoGestureHandlerReInitialized = true
                    }, // Take reset action on main thread
                    if (isAutoGestureHandlerReInitialized)
                        0
                    else
                        500
                )
            }
            // The map theme is reapplied on each surface event whichever screen is on top.
            setMapTheme()
        }

        // If the surface already exists the intent is handled at once, otherwise on the next
        // surface event; an empty intentQuery selects the handover path instead of the search
        // path.
        if (autoPlugin.isSurfaceInitialized) {
            if (intentQuery == "")  startHandoverGuidanceIfGuidingOnPhone()
            else handleIntentSearchQuery(intentQuery)
        } else {
            autoPlugin.addOnSurfaceAvailableListener {
                if (intentQuery == "") startHandoverGuidanceIfGuidingOnPhone()
                else handleIntentSearchQuery(intentQuery)
            }
        }

        // Unpause rendering in Flutter app
        WeGoFlutterManager.instance?.flutterEngine?.lifecycleChannel?.appIsResumed()

        // Registered on the static AutoPlugin instance rather than the injected autoPlugin;
        // nothing is registered if that instance is null.
        AutoPlugin.instance?.setOnDisplayResumeGuidanceListener { address ->
            Log.d(TAG, "DisplayResumeGuidanceListener triggered $address")
            openPopups(address)
        }
    }

    private fun startHandoverGuidanceIfGuidingOnPhone() {
    }

    /**
     * Example traces: null gives EMPTY; "geo:0,0?q=Main+St" gives QUERY "Main St"; "geo:52.5,13.4"
     * gives COORDS "52.5,13.4"; "pizza" gives QUERY "pizza". The "?q=" test comes first, so a geo
     * URI with a label becomes a text query.
     */
    private fun parseActionNavigateQuery(query: String?): NavigationIntent {
        if (query == null) return NavigationIntent(NavigationActionType.EMPTY, "")

        // Check for places with a label after "?q="
        if (query.contains("?q=")) {
            // Adds 3, the length of "?q=", so the label starts right after it; everything to the
            // end of the string is kept.
            val startIndex = query.indexOf("?q=") + 3
            val ans = query.substring(startIndex)
            // Spaces in the label are encoded as '+'
            return NavigationIntent(
                NavigationActionType.QUERY,
                ans.replace("+", " ")
            )
        }
        if (query.startsWith("geo:")) {
            // Drops the four characters of "geo:" and keeps the rest unparsed as the coordinate
            // text.
            return NavigationIntent(NavigationActionType.COORDS, query.substring(4))
        }
        // Any other string is searched as free text unchanged.
        return NavigationIntent(NavigationActionType.QUERY, query)
    }

    /** Creates and push screens to the screen manager based on parsed query **/
    private fun createAndPushIntentScreen(intentQuery: String) {
        // Popping first makes the intent screen sit directly above the root; the pop happens even
        // when the parsed type is EMPTY.
        screenManager.popToRoot()
        val destination = parseActionNavigateQuery(intentQuery)
        when(destination.type) {
            NavigationActionType.EMPTY -> {}
            NavigationActionType.QUERY -> {
                pushScreenDelayed(PlaceListScreen(
                    carContext, autoPlugin, analyticsPlugin, destination.content, searchRepository,
                    recentsRepository, routeRepository, preferencesRepository,
                    gestureListener, mapSettingsRepository, autoGestureHandler, navigationManagerHandler,
                    true,
                ))
            }
            NavigationActionType.COORDS -> {
                // The coordinate text fills the second and third constructor arguments; every
                // other argument is empty or null.
                val place = Place("", destination.content, destination.content, "", null, null,
                    null, null, null, null, null, null, null)
                pushScreenDelayed(RoutePreviewScreen(
                    carContext, analyticsPlugin, place, routeRepository,
                    autoPlugin, preferencesRepository, recentsRepository,
                    gestureListener, mapSettingsRepository, autoGestureHandler, navigationManagerHandler
                ))
            }
        }
    }

    /** Handle incoming intents using androidAuto **/
    private fun handleIntentSearchQuery(intentQuery: String) {
        // Position gating is separate from surface gating: without a fix, the screen is built only
        // when the first position arrives.
        if (autoPlugin.isPositionAvailable) createAndPushIntentScreen(intentQuery)
        else autoPlugin.addOnFirstPositionReceived {
            createAndPushIntentScreen(intentQuery)
        }
    }

    /**
     * Public entry for a query delivered while this screen already exists; it goes through
     * position gating only, not surface gating.
     */
    fun setIntentQuery(intentQuery: String) {
        handleIntentSearchQuery(intentQuery)
    }

    /** Pushes the navigation screen for the given place and route. */
    fun startHandoverGuidance(place: Place, route: Route, simulating: Boolean = true) {
        // The audio mode is read through a callback, so the navigation screen is pushed only once
        // that callback fires; simulating defaults to true.
        preferencesRepository.getAudioMode { audioMode ->
            screenManager.push(
                NavigationScreen(
                    carContext, autoPlugin, analyticsPlugin, routeRepository, place, route,
                    audioMode, preferencesRepository, autoGestureHandler, mapSettingsRepository, navigationManagerHandler, null,
                    false,
                    simulating
                )
            )
        }
    }

    /** Define what data to show on the template */
    override fun onGetTemplate(): Template {
        return getPlaceListNavigationTemplate()
    }

    /**
     * Resets the gesture handler when this screen is created, before any surface event arrives.
     */
    override fun onCreate(owner: LifecycleOwner) {
        Log.d(TAG, "LandingScreen.onCreate")
        // Initialize the handler to current screen
        autoGestureHandler.resetWith()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        Log.d(TAG, "LandingScreen.onStart")
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        Log.d(TAG, "LandingScreen.onStop")
    }

    private fun getPlaceListNavigationTemplate(): Template {
        // The loading flag is applied to the builder before the header so both branches below
        // share it.
        val templateBuilder = PlaceListNavigationTemplate.Builder().setLoading(isLoading)
        templateBuilder.setHeader(
            Header.Builder().setTitle(carContext.getString(R.string.app_name))
                .setStartHeaderAction(Action.APP_ICON).build()
        )

        // The car library template does not accept an item list together with loading state, so
        // rows, action strip and gesture handler are added only when not loading.
        if (!isLoading) {
            templateBuilder.setItemList(
                ItemList.Builder().addItem(buildShortcuts())
                    .addItem(buildRecents()).addItem(buildCollections()).build()
            ).setActionStrip(getActionStrip()).setGestureHandler(autoGestureHandler)
        }
        return templateBuilder.build()
    }

    private fun getActionStrip(): ActionStrip {
        return ActionStrip.Builder()
            .addAction(Action.Builder()
                .setIcon(carContext.getCarIcon(R.drawable.search_icon))
                .setDebounceOnClickListener { handleSearchClick() }
                .build()
            )
            .addAction(Action.Builder()
                .setDebounceOnClickListener {
                    // Four preference reads are chained through nested callbacks, and the settings
                    // screen is pushed only after all four have answered. The analytics event is
                    // logged after the third read, before the voice-command read.
                    preferencesRepository.isOfflineModeOn { offMode ->
                        preferencesRepository.isSpeedAlertOn { spaOn ->
                            preferencesRepository.isSatelliteOn { satOn ->
                                analyticsPlugin.logAnalyticsEvent(
                                    AmplitudeEvent.SETTINGS_TAPPED,
                                    AmplitudeProperty.SCREEN_LANDING
                                )
                                preferencesRepository.areVoiceCommandsEnabled { voiceCommandEnabled ->
                                    screenManager.push(
                                        WegoScreenFactory.settingsScreen(
                                            carContext,
                                            autoPlugin,
                                            preferencesRepository,
                                            mapSettingsRepository,
                                            null,
                                            voiceCommandsEnabled = voiceCommandEnabled,
                                            speedAlertsOn = spaOn,
                                            offModeOn = offMode,
                                            satelliteModeOn = satOn,
                                            defaultSettings = emptyMap(),
                                            autoGestureHandler = autoGestureHandler
                                        )
                                    )

                                }
                            }
                        }
                    }
                }
                .setIcon(carContext.getCarIcon(R.drawable.settings_icon)).build())
            .build()
    }

    /**
     * The factory receives the shared repositories and handlers so the shortcuts screen works
     * against the same state as this one.
     */
    private fun openShortcuts() {
        screenManager.push(
            WegoScreenFactory.shortcutsScreen(carContext, analyticsPlugin, shortcutsRepository, routeRepository, autoPlugin, preferencesRepository, recentsRepository, gestureListener, mapSettingsRepository, autoGestureHandler, navigationManagerHandler)
        )
    }

    private fun navigateToRecentsScreen() {
        screenManager.push(
            RecentsScreen(carContext, analyticsPlugin, routeRepository, searchRepository, recentsRepository, autoPlugin, preferencesRepository, gestureListener, mapSettingsRepository, autoGestureHandler, navigationManagerHandler)
        )
    }

    private fun openCollections() {
        screenManager.push(
            CollectionsScreen(carContext, autoPlugin, analyticsPlugin, collectionsRepository, recentsRepository, routeRepository, preferencesRepository, gestureListener, mapSettingsRepository, autoGestureHandler, navigationManagerHandler)
        )
    }

    /**
     * Pushes an alert for the given address when resume-guidance is signalled.
     */
    private fun openPopups(address: String) {
        // An empty address produces no alert.
        if(address.isEmpty()) return

        // Skip if an AlertScreen is already on top
        if(screenManager.top is AlertScreen)
            // Prevents stacking a second alert when the signal fires again while one is showing.
            return
        screenManager.push(AlertScreen(carContext, autoPlugin, address, autoGestureHandler))
    }

    private fun handleSearchClick() {
        screenManager.push(
            SearchScreen(carContext, autoPlugin, analyticsPlugin, searchRepository, recentsRepository, routeRepository, preferencesRepository, gestureListener, mapSettingsRepository, autoGestureHandler, navigationManagerHandler)
        )
    }

    /**
     * Only the latest queued screen is pushed. Example: two intents within 250 ms clear the first
     * post, so only the second screen appears. The clearing also drops any pending gesture reset
     * posted on the same handler.
     */
    private fun pushScreenDelayed(screen: Screen) {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            screenManager.push(screen)
        }, 250)
    }

    private fun buildShortcuts(): Item {
        return Row.Builder()
            .setBrowsable(true)
            .setTitle(carContext.getString(R.string.shortcuts_tab_title))
            .setImage(carContext.getCarIcon(R.drawable.shortcuts_icon))
            .setDebounceOnClickListener {
                // Tapping the row opens the shortcuts screen through openShortcuts.
                openShortcuts()
            }.build()
    }

    private fun buildRecents(): Item {
        return Row.Builder()
            .setBrowsable(true)
            .setTitle(carContext.getString(R.string.recents_tab_title))
            .setImage(carContext.getCarIcon(R.drawable.history_icon))
            .setDebounceOnClickListener {
                // The tap is logged before the push, so the event is recorded even though the push
                // happens afterwards.
                analyticsPlugin.logAnalyticsEvent(AmplitudeEvent.RECENTLY_SEARCHED_TAPPED)
                navigateToRecentsScreen()
            }.build()
    }

    private fun buildCollections(): Item {
        return Row.Builder()
            .setBrowsable(true)
            .setTitle(carContext.getString(R.string.collections_tab_title))
            .setImage(carContext.getCarIcon(R.drawable.collections_icon))
            .setDebounceOnClickListener {
                // Tapping the row opens the collections screen through openCollections.
                openCollections()
            }.build()
    }


    /**
     * The actual map theme comes through a callback; inside it the initial Flutter map style is
     * set, then brightness follows the system dark-mode flag.
     */
    private fun setMapTheme() {
        mapSettingsRepository.getActualMapTheme { actualTheme ->
            WeGoFlutterManager.instance?.initialMapStyle = actualTheme.mapThemeStyle
            mapSettingsRepository.setMapBrightnessAsPerSystemPrefs(FlutterServicePlugin.darkModeOn)
        }
    }

}
