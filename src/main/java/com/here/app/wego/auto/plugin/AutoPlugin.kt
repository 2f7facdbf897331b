/*
 * Connects the Android Auto side of the app to the Flutter side over platform channels. Calls
 * arriving on the main method channel are dispatched in onMethodCall: some become GuidanceListener
 * events, some go to a single registered callback, and isDarkMode is answered directly. Outgoing
 * requests are sent through MethodChannelHandler, and the settings events use the
 * AndroidAutoNativeMethods API. Only one instance is active at a time, set by registerChannel. Two
 * one-shot flags, surface initialized and position available, run their listener lists only on the
 * first change to true, so listeners added after that change are never called.
 */
package com.here.app.wego.auto.plugin

import android.graphics.Rect
import android.util.Log
import com.here.app.wego.FlutterServicePlugin
import com.here.app.wego.WeGoFlutterManager
import com.here.app.wego.auto.common.GuidanceEvent
import com.here.app.wego.auto.common.GuidanceListener
import com.here.app.wego.auto.common.MapOrientationListener
import com.here.app.wego.auto.feature.navigation.data.GuidanceCameraMode
import com.here.app.wego.auto.feature.navigation.data.GuidanceRouteProgress
import com.here.app.wego.auto.feature.route.data.Route
import com.here.app.wego.auto.feature.search.data.Place
import com.here.app.wego.auto.methodchannels.MethodChannelHandler
import com.here.app.wego.platformchannels.pigeons.AndroidAutoNativeMethods
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The constructor is private, so instances come only from registerChannel, which also makes each
 * new plugin the active instance.
 */
class AutoPlugin private constructor(messenger: BinaryMessenger) : MethodChannel.MethodCallHandler {

    companion object {
        /**
         * Each registerChannel call replaces this value, and callbacks or listeners registered on
         * the earlier instance are not copied to the new one.
         */
        private var activeInstance: AutoPlugin ? = null

        /**
         * Returns the active auto instance if it exists.
         */
        val instance: AutoPlugin ?
            get() = activeInstance

        /**
         * Registers our method call channel and makes the new plugin the active instance.
         */
        fun registerChannel(messenger: BinaryMessenger) {
            val channel = MethodChannel(messenger, MAIN_METHOD_CHANNEL)
            val plugin = AutoPlugin(messenger)
            // The instance is published before the handler is attached, so callers reading
            // instance can see the plugin before it receives calls.
            activeInstance = plugin

            channel.setMethodCallHandler(plugin)
        }

        private const val MAIN_METHOD_CHANNEL = "com.here.app.wego.auto/main"
        const val CALLBACK_METHOD_CHANNEL = "com.here.app.wego.auto/callback"
    }

    /**
     * Each of these callbacks holds one slot: its setter replaces any earlier value, and a
     * matching call that arrives with the slot empty is dropped without a reply.
     */
    private var onOfflineModeValueChanged: ((Boolean) -> Unit) ? = null
    private var playSpeedLimitWarningAlertValueChanged: ((Boolean) -> Unit) ? = null
    private var onDisplayResumeGuidanceListener: ((String) -> Unit) ? = null
    private var onResumeBannerDismissedListener: (() -> Unit) ? = null
    private var onFtuCompleteValueChanged: ((Boolean) -> Unit) ? = null
    private var onMapViewChanged: ((Boolean) -> Unit) ? = null
    private var onRouteOptionsViolationStatusChanged: ((Boolean) -> Unit) ? = null
    private var onPrepareHandoverGuidanceListener: ((Place, Route, Boolean) -> Unit) ? = null
    private var markerThemeChangeListener: (() -> Unit) ? = null
    private var onDismissPrivacyUpdateDialog: (() -> Unit) ? = null
    /**
     * This class only ever sets this flag to true, inside notifyMapAvailable, and nothing here
     * resets it.
     */
    var isSurfaceInitialized: Boolean = false
        private set
    /**
     * Set to true by the first "positionAvailable" call and never reset here.
     */
    var isPositionAvailable: Boolean = false
        private set
    /**
     * Almost every outgoing request to Flutter goes through this handler by method name plus
     * optional arguments.
     */
    private val methodChannelHandler: MethodChannelHandler = MethodChannelHandler(messenger)
    private val nativeMethods = AndroidAutoNativeMethods(messenger)
    /**
     * These lists are plain ArrayLists with no synchronization, and they are iterated in
     * registration order.
     */
    private val onSurfaceInitializedListeners = ArrayList<() -> Unit>()
    private val onPositionAvailableListeners = ArrayList<() -> Unit>()
    private val nativeVisibleAreaChangedListeners = ArrayList<() -> Unit>()

    /**
     * Only isDarkMode sends a value back and unknown names get notImplemented; every other handled
     * case returns without calling result.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "destinationReached" -> {
                GuidanceListener.send(GuidanceEvent.DestinationReached)
            }

            "positionAvailable" -> positionAvailable()
            "dismissResumeTripBanner" -> { onResumeBannerDismissedListener?.invoke() }
            "dismissPrivacyUpdateDialog" -> { onDismissPrivacyUpdateDialog?.invoke() }
            "guidanceRouteProgress" -> {
                // The unchecked cast means that an argument which is not a map fails at runtime
                // before any event is sent.
                GuidanceRouteProgress.from(call.arguments as Map<String, Any?>).run {
                    GuidanceListener.send(GuidanceEvent.RouteProgress(this))
                }
            }

            "guidanceStateChanged" -> {
                val guidanceState: String = call.arguments as String

                GuidanceListener.send(GuidanceEvent.GuidanceStateChanged(guidanceState))
            }

            "guidanceStoppedFromNotification" -> {
                GuidanceListener.send(GuidanceEvent.GuidanceStoppedFromNotification)
            }

            "isDarkMode" -> result.success(FlutterServicePlugin.darkModeOn)
            "prepareHandoverGuidance" -> prepareHandoverGuidance(call)
            "OfflineModeValueChanged" -> onOfflineModeValueChanged?.invoke(call.arguments<Boolean>() ?: false)
            "playSpeedLimitWarningAlertValueChanged" -> playSpeedLimitWarningAlertValueChanged?.invoke(call.arguments<Boolean>() ?: false)
            "showResumeGuidance" -> { call.arguments<String>() ?. let { onDisplayResumeGuidanceListener?.invoke(it) } }
            "ftuCompleteValueChanged" -> { onFtuCompleteValueChanged?.invoke(call.arguments<Boolean>() ?: false) }
            "SatelliteModeValueChanged" -> { onMapViewChanged?.invoke(call.arguments<Boolean>() ?: false) }
            "isRouteOptionsViolated" -> { onRouteOptionsViolationStatusChanged?.invoke(call.arguments<Boolean>() ?: false) }
            "mapOrientationChanged" -> { MapOrientationListener.notifyObservers((call.arguments as Double).toFloat()) }

            "setMarkerTheme" -> {
                val theme: String = call.arguments as String

                // The listener fires only when the theme differs. Receiving "x" twice stores it
                // and notifies once. If WeGoFlutterManager.instance is null, the comparison is
                // still true, so the log and listener run although nothing is stored.
                if (WeGoFlutterManager.instance?.markerTheme != theme) {
                    WeGoFlutterManager.instance?.markerTheme = theme
                    Log.d("AutoPlugin", "new marker theme detected -> $theme")
                    markerThemeChangeListener?.invoke()
                }
            }

            else -> result.notImplemented()
        }
    }

    fun centerOnCurrentLocation() {
        methodChannelHandler.execute("centerOnCurrentLocation")
    }

    fun displayMarkersOnMap() {
        methodChannelHandler.execute("displayMarkersOnMap")
    }

    fun flingMap(velocityX: Float, velocityY: Float) {
        methodChannelHandler.execute(
            "flingMap", mapOf(
                "velocityX" to velocityX.toDouble(),
                "velocityY" to velocityY.toDouble()
            )
        )
    }

    /**
     * Returns multiple guidance parameters: Place & Route
     *
     * Returns multiple values:
     * - First parameter: destination
     * - Second parameter: route
     * - Third parameter: wasComingFromAndroidAuto (Boolean)
     *
     * If the destination or the route cannot be parsed, both are null.
     */
    fun getHandoverGuidanceParameters(callback: ((parameters: List<Any?>) -> Unit)) {
        // The transform expects a list of three maps: destination, route, and one holding
        // "isIVISupported". Only Place.from and Route.from are inside the try. A failure there
        // gives [null, null, flag], but a wrong list shape or a short list still throws. The flag
        // is passed on untyped.
        methodChannelHandler.execute("getHandoverGuidanceParameters", transform = { result: Any? ->
            val data = result as List<Map<String, Any?>>
            val destination = data[0]
            val route = data[1]
            val wasComingFromAndroidAuto = data[2]["isIVISupported"]

            try {
                listOf(Place.from(destination), Route.from(route), wasComingFromAndroidAuto)
            } catch (e: Exception) {
                listOf(null, null, wasComingFromAndroidAuto)
            }
        }, callback = { callback(it) })
    }

    fun notifyMapAvailable(mapId: Int, width: Int, height: Int, dpi: Int) {
        // The order sent is mapId, dpi, width, height, and it must match what the Flutter
        // mapReady handler reads; the ints are widened to double.
        methodChannelHandler.execute("mapReady", listOf(mapId, dpi.toDouble(), width.toDouble(), height.toDouble()))

        // We only want to set our flag once.
        if (!isSurfaceInitialized) {
            isSurfaceInitialized = true

            // Tell anyone that's listening that we have a map available.
            onSurfaceInitializedListeners.forEach { it.invoke() }
        }
    }

    /**
     * Fires our visible area changed event and notifies the native listeners.
     */
    fun notifyVisibleAreaChanged(visibleArea: Rect) {
        // The rectangle is sent as left, top, right, bottom, in that order, each widened to
        // Double.
        methodChannelHandler.execute(
            "visibleAreaChanged", listOf(
                visibleArea.left.toDouble(),
                visibleArea.top.toDouble(),
                visibleArea.right.toDouble(),
                visibleArea.bottom.toDouble()
            )
        )

        // Tell everything that the visible area changed.
        nativeVisibleAreaChangedListeners.forEach { listener -> listener.invoke() }
    }

    fun onAndroidAutoDisconnect() {
        methodChannelHandler.execute("onAndroidAutoDisconnect")
    }

    fun onResumeTrip(resume: Boolean) {
        // true sends "resumeTrip" and false sends "cancelTrip". No arguments are sent with either.
        val method = if (resume) "resumeTrip" else "cancelTrip"
        methodChannelHandler.execute(method)
    }

    fun removeOnNativeVisibleAreaChangedListener(listener: () -> Unit) {
        // Function types are compared by equality, so the same lambda instance given to add must
        // be passed here to remove it.
        nativeVisibleAreaChangedListeners.remove(listener)
    }

    fun onVoiceGuidanceButtonTapped() {
        methodChannelHandler.execute("onVoiceGuidanceButtonTapped")
    }

    fun removeMapDecorations() {
        methodChannelHandler.execute("removeMapDecorations")
    }

    fun addOnNativeVisibleAreaChangedListener(listener: () -> Unit) {
        nativeVisibleAreaChangedListeners.add(listener)
    }

    fun addOnSurfaceAvailableListener(onSurfaceInitializedListener: (() -> Unit)) {
        // A listener added after the surface has been initialized is stored but never called,
        // because the flag only changes once.
        onSurfaceInitializedListeners.add(onSurfaceInitializedListener)
    }

    fun addOnFirstPositionReceived(onPositionAvailable: () -> Unit) {
        // A listener added after the first position has arrived is never called, because
        // positionAvailable notifies only once.
        onPositionAvailableListeners.add(onPositionAvailable)
    }

    fun privacyUpdateDialogAck(accepted: Boolean) {
        methodChannelHandler.execute("privacyUpdateDialogAck", accepted)
    }

    fun resetActiveSearchResults() {
        methodChannelHandler.execute("resetActiveSearchResults")
    }

    fun scrollMap(xOffset: Float, yOffset: Float) {
        methodChannelHandler.execute(
            "scrollMap", mapOf(
                "xOffset" to xOffset.toDouble(),
                "yOffset" to yOffset.toDouble()
            )
        )
    }

    fun scaleMap(focusX: Float, focusY: Float, scaleFactor: Float) {
        methodChannelHandler.execute(
            "scaleMap", mapOf(
                "focusX" to focusX.toDouble(),
                "focusY" to focusY.toDouble(),
                "scaleFactor" to scaleFactor.toDouble()
            )
        )
    }

    fun resumeGuidanceFromPhone() {
        methodChannelHandler.execute("resumeGuidanceFromPhone")
    }

    fun setAllowedOnHighwaysEnabled(enabled: Boolean) {
        methodChannelHandler.execute("setAllowedOnHighway", enabled)
    }

    fun setGuidanceCameraMode(cameraMode: GuidanceCameraMode,
                              fromLanding: Boolean,
                              isInstantChange: Boolean = false,
                              isRecenterFlow: Boolean = false) {
        val mapOfCameraSettings = mapOf(
            "cameraMode" to cameraMode.ordinal,
            "fromLanding" to fromLanding,
            "instantChange" to isInstantChange,
            "recenterFlow" to isRecenterFlow
        )

        methodChannelHandler.execute("setGuidanceCameraMode", mapOfCameraSettings)
    }

    fun setMarkerThemeChangeListener(markerThemeChangeListener: () -> Unit) {
        this.markerThemeChangeListener = markerThemeChangeListener
    }

    fun setMuteVoiceGuidance(mute: Boolean) {
        methodChannelHandler.execute("setMuteVoiceGuidance", mute)
    }

    fun setOfflineMode(offline: Boolean) {
        methodChannelHandler.execute("setOfflineMode", offline)
    }

    fun setOnDismissPrivacyUpdateDialog(onDismissPrivacyUpdateDialog: () -> Unit) {
        this.onDismissPrivacyUpdateDialog = onDismissPrivacyUpdateDialog
    }

    fun setOnDisplayResumeGuidanceListener(onDisplayResumeGuidanceListener: (String) -> Unit) {
        this.onDisplayResumeGuidanceListener = onDisplayResumeGuidanceListener
    }

    fun setOnFtuCompleteValueChanged(onFtuCompleteValueChanged: (Boolean) -> Unit) {
        this.onFtuCompleteValueChanged = onFtuCompleteValueChanged
    }

    fun setOnMapViewModeChangedListener(listenerForSatelliteModeValue: (Boolean) -> Unit) {
        onMapViewChanged = listenerForSatelliteModeValue
    }

    fun setOnOfflineModeValueChangedListener(listenerForOfflineModeValue: (Boolean) -> Unit) {
        onOfflineModeValueChanged = listenerForOfflineModeValue
    }

    fun setOnPrepareHandoverGuidanceListener(onPrepareHandoverGuidanceListener: (Place, Route, Boolean) -> Unit) {
        this.onPrepareHandoverGuidanceListener = onPrepareHandoverGuidanceListener
    }

    fun setOnResumeBannerDismissedListener(onResumeBannerDismissedListener: () -> Unit) {
        this.onResumeBannerDismissedListener = onResumeBannerDismissedListener
    }

    fun setOnRouteOptionsViolationStatusChangedListener(onRouteOptionsViolationStatusChanged: (Boolean) -> Unit) {
        this.onRouteOptionsViolationStatusChanged = onRouteOptionsViolationStatusChanged
    }

    fun setPlaySpeedLimitWarningAlertValueChangedListener(onPlaySpeedLimitWarningAlertValueChanged: (Boolean) -> Unit) {
        playSpeedLimitWarningAlertValueChanged = onPlaySpeedLimitWarningAlertValueChanged
    }

    fun setRoadFeatures(roadFeatures: List<String>) {
        methodChannelHandler.execute("setRoadFeatures", roadFeatures)
    }

    fun setIsAndroidAutoScreenOn(isScreenOn : Boolean) {
        methodChannelHandler.execute("setIsAndroidAutoScreenOn", isScreenOn)
    }

    fun setSatellite(satellite: Boolean) {
        methodChannelHandler.execute("setMapSatellite", satellite)
    }

    fun setSimulateGPS(simulate: Boolean) {
        methodChannelHandler.execute("setSimulateGPS", simulate)
    }

    fun setSpeedAlertEnabled(enabled: Boolean) {
        methodChannelHandler.execute("setSpeedAlertEnabled", enabled)
    }

    fun setVoiceCommandsEnabled(enabled: Boolean) {
        methodChannelHandler.execute("setVoiceCommandsEnabled", enabled)
    }

    fun settingButtonClicked() {
        // The empty lambda discards the result of the native call.
        nativeMethods.settingButtonClicked {}
    }

    fun settingsClosed() {
        nativeMethods.settingsClosed {}
    }

    fun startGuidance(routeIndex: Int, placeId: String, routeStickiness: Boolean) {
        val args = mapOf(
            "routeIndex" to routeIndex,
            "placeId" to placeId,
            "routeStickiness" to routeStickiness
        )

        methodChannelHandler.execute("startGuidance", args)
    }

    fun stopGuidance() {
        methodChannelHandler.execute("stopGuidance")
    }

    fun zoomMap(newDirection: ZoomDirection) {
        // The string sent comes from the overridden toString of ZoomDirection, "zoomIn" or
        // "zoomOut".
        methodChannelHandler.execute("zoomMap", newDirection.toString())
    }

    /**
     * Marks the first position as received and notifies the listeners once.
     */
    private fun positionAvailable() {
        // The guard makes repeated "positionAvailable" calls harmless: only the first one flips
        // the flag and runs the listeners.
        if (!isPositionAvailable) {
            isPositionAvailable = true

            // Tell anyone that's interested that we just received the first position.
            onPositionAvailableListeners.forEach { it.invoke() }
        }
    }

    private fun prepareHandoverGuidance(call: MethodCall) {
        // Unlike getHandoverGuidanceParameters, parse failures are not caught here and propagate
        // out of onMethodCall. Parsing runs even when no listener is set.
        val parameters = call.arguments as List<Map<String, Any?>>
        val destination = Place.from(parameters[0])
        val route = Route.from(parameters[1])
        // The cast requires "isIVISupported" to be a non-null Boolean, otherwise the cast throws.
        val wasComingFromAndroidAuto: Boolean =
            parameters[2]["isIVISupported"] as Boolean

        onPrepareHandoverGuidanceListener?.invoke(destination, route, wasComingFromAndroidAuto)
    }
}
