/*
 * Runs the Android Auto session, choosing which first screen to show from the build-expiry,
 * first-time-use, battery-restriction and location-permission checks. When all checks pass, it
 * builds one cached landing screen together with a shared gesture listener, gesture handler and
 * map surface renderer. Lifecycle callbacks register the navigation callback, the Flutter
 * subscription and a local broadcast receiver in onCreate, track foreground state in onStart and
 * onStop, and undo that setup in onDestroy. Navigation-manager and Flutter callbacks act on the
 * screen stack through the ROOT_MARKER set on the landing screen. createLanding reads
 * navigationManagerHandler with !!, so onCreate must have set it before a landing screen is built.
 */
package com.here.app.wego.auto

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.util.Log

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.ScreenManager
import androidx.car.app.Session
import androidx.car.app.constraints.ConstraintManager
import androidx.car.app.navigation.NavigationManager
import androidx.car.app.navigation.NavigationManagerCallback
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.here.app.wego.FlutterServicePlugin
import com.here.app.wego.R
import com.here.app.wego.WeGoFlutterManager
import com.here.app.wego.auto.common.AmplitudeEvent
import com.here.app.wego.auto.common.AutoGestureHandler
import com.here.app.wego.auto.common.FlutterLifecycleListener
import com.here.app.wego.auto.common.GestureListener
import com.here.app.wego.auto.common.NavigationManagerHandler
import com.here.app.wego.auto.common.viewToast
import com.here.app.wego.auto.feature.battery_restrictions.screen.BatteryRestrictionsInfoScreen
import com.here.app.wego.auto.feature.collections.repository.ExternalCollectionsRepository
import com.here.app.wego.auto.feature.landing.screen.FtuLandingScreen
import com.here.app.wego.auto.feature.landing.screen.LandingScreen
import com.here.app.wego.auto.feature.landing.screen.OpenMobileMsgScreen
import com.here.app.wego.auto.feature.navigation.screen.NavigationScreen
import com.here.app.wego.auto.feature.permission.screen.PermissionInfoScreen
import com.here.app.wego.auto.feature.preferences.repository.ExternalPreferencesRepository
import com.here.app.wego.auto.feature.recents.repository.ExternalRecentsRepository
import com.here.app.wego.auto.feature.route.data.Route
import com.here.app.wego.auto.feature.route.repository.ExternalRouteRepository
import com.here.app.wego.auto.feature.search.data.Place
import com.here.app.wego.auto.feature.search.repository.ExternalSearchRepository
import com.here.app.wego.auto.feature.settings.ActualMapTheme
import com.here.app.wego.auto.feature.settings.repository.MapSettingsRepository
import com.here.app.wego.auto.feature.shortcuts.repository.ExternalShortcutsRepository
import com.here.app.wego.auto.map.MapSurfaceRenderer
import com.here.app.wego.auto.plugin.AnalyticsPlugin
import com.here.app.wego.auto.plugin.AndroidAutoPlugin
import com.here.app.wego.auto.plugin.AutoPermissionHandlerPlugin
import com.here.app.wego.auto.plugin.AutoPlugin
import com.here.app.wego.battery.BatteryRestrictionsUtils

/**
 * Observes its own lifecycle and acts as both the Flutter lifecycle listener and the navigation
 * manager callback; eventListener is only used on resume to start or stop the location service.
 */
class WeGoCarSession(private val eventListener: SessionEventListener) :
    Session(),
    DefaultLifecycleObserver,
    FlutterLifecycleListener,
    NavigationManagerCallback {

    companion object {
        private const val TAG = "WeGoCarSession"
        const val ROOT_MARKER = "landingscreen"
        const val FINISH_CAR_APP = "finishcarapp"
        /**
         * Stays null until the first onStart or onStop, then reads false while the session is
         * started and true after it stops; only this class can write it.
         */
        var isAaAppInBackground: Boolean? = null
            private set
    }

    private var navigationCarSurface: MapSurfaceRenderer? = null
    private var autoGestureHandler: AutoGestureHandler? = null
    private var landingScreen: LandingScreen? = null
    private var navigationManagerHandler: NavigationManagerHandler? = null
    private val gestureListener = GestureListener()

    /**
     * Registering as an observer is what makes onCreate, onStart, onResume, onStop and onDestroy
     * below run. When first-time use completes, invalidate swaps the FTU screen for whatever
     * createScreen now chooses.
     */
    init {
        lifecycle.addObserver(this)
        AutoPlugin.instance?.setOnFtuCompleteValueChanged { isFtuComplete ->
            if (isFtuComplete) {
                invalidate()
            }
        }
    }

    /**
     * Registered in onCreate for FINISH_CAR_APP local broadcasts; any matching broadcast ends the
     * car app, whatever its extras.
     */
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            carContext.finishCarApp()
        }
    }

    /**
     * Returns false without touching WeGoCarService.hasPermissions when the permission plugin is
     * absent; otherwise it overwrites that shared flag with the result, so other readers see the
     * latest check.
     */
    private fun checkAALocationPermissions(): Boolean {
        val handler =
            AutoPermissionHandlerPlugin.instance ?: return false
        val result = handler.checkLocationPermissionsStatus()
        WeGoCarService.hasPermissions = (result == AutoPermissionHandlerPlugin.PERMISSION_GRANTED)
        return WeGoCarService.hasPermissions
    }

    /**
     * Builds the landing screen once and returns the same instance on later calls, so a later
     * intentQuery is ignored here; onNewIntent applies new queries through setIntentQuery instead.
     */
    private fun createLanding(intentQuery: String, createMapSurface: Boolean): Screen {
        Log.d(
            TAG,
            "createLanding: intentQuery $intentQuery, createMapSurface $createMapSurface"
        )
        val weGoFlutterManager = WeGoFlutterManager.instance!!
        // The host's item limit for place lists is only passed to the collections repository.
        val constraintManager = carContext.getCarService(ConstraintManager::class.java)
        val contentLimit: Int = constraintManager.getContentLimit(
            ConstraintManager.CONTENT_LIMIT_TYPE_PLACE_LIST
        )
        val binaryMessenger = weGoFlutterManager.flutterEngine.dartExecutor.binaryMessenger
        val mapThemeRepository = weGoFlutterManager.mapThemeRepository

        // The map surface is created here only when the Flutter engine has acknowledged init, the
        // caller asked for it, and none exists yet; otherwise onFlutterInitialized creates it
        // later.
        if (FlutterServicePlugin.isFlutterEngineInitAck) {
            if (createMapSurface && navigationCarSurface == null) {
                AutoPlugin.instance?.let {
                    navigationCarSurface =
                        MapSurfaceRenderer(carContext, lifecycle, it, gestureListener)
                }
            }
        }

        val autoPlugin = AutoPlugin.instance!!
        val analyticsPlugin = AnalyticsPlugin.instance!!
        // Clearing first and re-adding the single gesture handler keeps repeated calls from
        // registering the same observer twice.
        gestureListener.clearObservers()
        //lazily initialize the handler for map gestures
        if (autoGestureHandler == null) {
            autoGestureHandler =
                AutoGestureHandler(
                    carContext,
                    autoPlugin,
                    analyticsPlugin = analyticsPlugin,
                    isLanding = true
                )
        }
        gestureListener.addObserver(autoGestureHandler!!)

        // push app launch landing page
        Log.d(TAG, "starting landing screen")
        if (landingScreen != null) {
            return landingScreen!!
        } else {
            landingScreen = LandingScreen(
                carContext,
                autoPlugin,
                analyticsPlugin,
                ExternalSearchRepository(binaryMessenger),
                ExternalRecentsRepository(binaryMessenger),
                ExternalRouteRepository(binaryMessenger),
                ExternalPreferencesRepository(binaryMessenger),
                ExternalShortcutsRepository(binaryMessenger),
                ExternalCollectionsRepository(binaryMessenger, contentLimit),
                mapThemeRepository as MapSettingsRepository,
                gestureListener,
                autoGestureHandler!!,
                navigationManagerHandler!!,
                intentQuery
            )
            // The marker lets popTo(ROOT_MARKER) in prepareHandoverGuidance and onNewIntent unwind
            // the stack back to this screen.
            landingScreen!!.marker = ROOT_MARKER
            return landingScreen!!
        }
    }

    /**
     * The checks run in a fixed order: an expired build wins over everything, then incomplete
     * first-time use, then battery restrictions, then missing location permission, and only then
     * the landing screen. A map surface is requested only when an intent is passed, which happens
     * from onCreateScreen but not from invalidate.
     */
    private fun createScreen(intent: Intent? = null): Screen {
        Log.d(TAG, "onCreateScreen with: $intent")

        if (FlutterServicePlugin.isBuildExpired()) {
            return OpenMobileMsgScreen(carContext, withActionButton = false)
        }

        // A navigate intent must carry data, since dataString!! throws otherwise; any other
        // action, or no intent, gives an empty query.
        val intentQuery = if (intent?.action == CarContext.ACTION_NAVIGATE) {
            intent.dataString!!
        } else {
            ""
        }

        return if (!FlutterServicePlugin.isFtuComplete()) {
            FtuLandingScreen(carContext)
        } else {
            if (BatteryRestrictionsUtils.shouldDisableBatteryRestrictions(carContext)) {
                BatteryRestrictionsInfoScreen(carContext)
            } else {
                Log.d(TAG, "BatteryRestrictionsUtils is not issue")
                // Check runtime permissions
                if (!checkAALocationPermissions()) {
                    PermissionInfoScreen(carContext)
                } else {
                    // The handover listener is set only on the path that reaches the landing
                    // screen, because prepareHandoverGuidance needs a LandingScreen in the stack.
                    AutoPlugin.instance?.setOnPrepareHandoverGuidanceListener { place, route, isRouteReady ->
                        prepareHandoverGuidance(place, route, isRouteReady)
                    }
                    createLanding(intentQuery, intent != null)
                }
            }
        }
    }

    /**
     * Does nothing if the landing screen is already on top; otherwise it pops one screen and
     * pushes a fresh choice. For example, when first-time use finishes while FtuLandingScreen is
     * on top, it pops that screen and pushes the screen createScreen returns without an intent, so
     * no map surface is created here.
     */
    private fun invalidate() {
        Log.d(TAG, "invalidate")
        val screenManager = carContext.getCarService(ScreenManager::class.java)
        if (screenManager.top is LandingScreen) {
            //already on landing page
            return
        }

        //pop-out old stack
        screenManager.pop()

        //push new created screen
        screenManager.push(createScreen())
    }

    /**
     * A route that is not ready only shows an error toast. Otherwise the stack is unwound to the
     * root marker, and guidance starts only if the landing screen ends up on top and both place
     * and route are non-null.
     */
    private fun prepareHandoverGuidance(place: Place?, route: Route?, isRouteReady: Boolean) {
        if (!isRouteReady) {
            carContext.viewToast(R.string.landing_app_load_routing_error)
            return
        }
        val screenManager = carContext.getCarService(ScreenManager::class.java)
        //pop all screens and invalidate @ landing (using root marker)
        if (screenManager.top !is LandingScreen) {
            screenManager.popTo(ROOT_MARKER)
        }
        //if we landed into landing screen, we can fire-up handover
        if (screenManager.top is LandingScreen) {
            if (place != null && route != null) {
                (screenManager.top as LandingScreen).startHandoverGuidance(place, route)
            }
        }
    }

    private fun updateMapTheme(darkModeOn: Boolean) {
        Log.d(TAG, "Update map theme darkModeOn: $darkModeOn")
        // Retrieve map theme style
        val mapThemeRepository: MapSettingsRepository? =
            WeGoFlutterManager.instance?.mapThemeRepository
        // The theme arrives through a callback: the style becomes the initial map style, then
        // brightness follows darkModeOn. Nothing happens if the Flutter manager or its repository
        // is missing.
        mapThemeRepository?.getActualMapTheme { mapThemeStyle: ActualMapTheme ->
            // Update map theme style
            WeGoFlutterManager.instance?.initialMapStyle = mapThemeStyle.mapThemeStyle
            // Update map theme brightness
            mapThemeRepository.setMapBrightnessAsPerSystemPrefs(darkModeOn)
        }
    }

    override fun onCreateScreen(intent: Intent): Screen {
        return createScreen(intent)
    }

    /**
     * Creates the navigation handler singleton before any landing screen can need it, then wires
     * the navigation callback, the Flutter lifecycle subscription and the finish-app receiver that
     * onDestroy later removes.
     */
    override fun onCreate(owner: LifecycleOwner) {
        Log.d(TAG, "onCreate")
        NavigationManagerHandler.createInstance(carContext, AnalyticsPlugin.instance)
        navigationManagerHandler = NavigationManagerHandler.getInstance()

        val navigationManager: NavigationManager =
            carContext.getCarService(NavigationManager::class.java)
        navigationManager.setNavigationManagerCallback(this@WeGoCarSession)

        FlutterServicePlugin.subscribeTo(this@WeGoCarSession)

        //register finish car app event
        LocalBroadcastManager.getInstance(carContext).registerReceiver(
            mMessageReceiver, IntentFilter(FINISH_CAR_APP)
        )

        val lifecycleRegistry = LifecycleRegistry(this@WeGoCarSession)
        lifecycleRegistry.markState(Lifecycle.State.CREATED)
        // The dark-mode flag is seeded here and refreshed on each car configuration change.
        FlutterServicePlugin.darkModeOn = carContext.isDarkMode
        AndroidAutoPlugin.updateCarContext(carContext)
    }

    /**
     * Reverses onCreate: it ends navigation, logs the ENDED event, turns off simulated GPS,
     * reports the disconnect and clears the shared car context. Dropping the cached surface,
     * gesture handler and landing screen makes the next session build new ones.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        Log.i(TAG, "onDestroy: Setting simulate GPS to false")
        navigationManagerHandler?.let {
            it.setNavigationEnded()
            it.clean()
        }
        AnalyticsPlugin.instance?.logAnalyticsEvent(AmplitudeEvent.ENDED)
        AutoPlugin.instance?.also { autoPlugin ->
            autoPlugin.setSimulateGPS(false)
            autoPlugin.onAndroidAutoDisconnect()
        }
        AndroidAutoPlugin.updateCarContext(null)
        FlutterServicePlugin.unsubscribeTo(this@WeGoCarSession)
        lifecycle.removeObserver(this@WeGoCarSession)
        LocalBroadcastManager.getInstance(carContext).unregisterReceiver(mMessageReceiver)
        navigationCarSurface = null
        autoGestureHandler = null
        landingScreen = null
    }

    override fun onStart(owner: LifecycleOwner) {
        Log.d(TAG, "onStart")
        // The screen-on flag is sent to the plugin only once the Flutter engine is initialized,
        // but the background flag is cleared either way.
        if (FlutterServicePlugin.isFlutterEngineInitialized) {
            AutoPlugin.instance?.setIsAndroidAutoScreenOn(true)
        }
        isAaAppInBackground = false
    }

    /**
     * The surface gets the new configuration first, then the dark-mode flag and map theme follow
     * the car's current mode.
     */
    override fun onCarConfigurationChanged(newConfiguration: Configuration) {
        navigationCarSurface?.onCarConfigurationChanged(newConfiguration)
        Log.d(TAG, "onCarConfigurationChanged darkModeOn: " + carContext.isDarkMode)
        FlutterServicePlugin.darkModeOn = carContext.isDarkMode
        updateMapTheme(carContext.isDarkMode)
    }

    override fun onPause(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Permissions are checked again on every resume, so a grant or revoke made while paused
        // starts or stops the location service here; the current lifecycle state is passed along
        // when starting.
        if (checkAALocationPermissions()) {
            eventListener.startAALocationService(lifecycle.currentState)
        } else {
            eventListener.stopAALocationService()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        Log.d(TAG, "onStop")
        // Unlike onStart, this sends screen-off without checking whether the Flutter engine is
        // initialized.
        AutoPlugin.instance?.setIsAndroidAutoScreenOn(false)
        isAaAppInBackground = true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only navigate intents are handled, and only while guidance is not on top. The stack is
        // unwound to the landing screen, which then receives the new query.
        if (intent.action == CarContext.ACTION_NAVIGATE) {
            // if we're not already guiding, then we can push landing screen into stack
            // and parse the query
            val screenManager = carContext.getCarService(ScreenManager::class.java)
            if (screenManager.top !is NavigationScreen) {
                screenManager.popTo(ROOT_MARKER)
                if (screenManager.top is LandingScreen) {
                    (screenManager.top as LandingScreen).setIntentQuery(intent.dataString!!)
                }
            }
        }
    }

    override fun onPermissionsGranted() {
        // Once permissions are granted after first-time use is complete, the car app is closed
        // instead of refreshing the stack.
        if (FlutterServicePlugin.isFtuComplete()) {
            carContext.finishCarApp()
        }
    }

    override fun onStopNavigation() {
        Log.d(TAG, "NavigationManager callback -> onStopNavigation")
        val screenManager = carContext.getCarService(ScreenManager::class.java)
        // A stack of one holds only the root screen, so guidance is finished only when a
        // NavigationScreen sits above it.
        if (screenManager.stackSize > 1) {
            val topScreen = screenManager.top
            if (topScreen is NavigationScreen) {
                topScreen.finishGuidance()
            }
        }
    }

    override fun onAutoDriveEnabled() {
        Log.d(TAG, "NavigationManager callback -> onAutoDriveEnabled")
        // Auto-drive requests are passed on as simulated GPS, which onDestroy switches off again.
        AutoPlugin.instance?.setSimulateGPS(true)
    }

    override fun onFlutterInitialized() {
        //map surface is created lazily for the first time on the landing screen
        if (navigationCarSurface == null) {
            AutoPlugin.instance?.let {
                navigationCarSurface =
                    MapSurfaceRenderer(carContext, lifecycle, it, gestureListener)
            }
        }
    }

    override fun onFlutterCleanup() {
        Log.d(TAG, "Session main activity listener onFlutterCleanup")
        // The user sees the toast before the car app closes.
        carContext.viewToast(R.string.msg_restrict_background_view1)
        carContext.finishCarApp()
    }
}
