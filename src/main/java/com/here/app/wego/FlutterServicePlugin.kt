/*
 * Keeps one cached FlutterEngine that the phone activity and Android Auto share, and answers the
 * calls Dart makes on the main channel. getFlutterEngine fetches or creates the engine under a
 * fixed cache id and runs a Dart entrypoint on it. configurationEngine records which execution
 * type is using the engine and wires up the main channel and the other plugin channels.
 * disposeFlutterEngine removes a type and destroys the engine only once no type is left. Dart's
 * "onReady" connects callQueue so that queued native-to-Dart calls can be delivered, and
 * "flutterEngineStarted" sets the acknowledgement flag and notifies lifecycle subscribers.
 */
package com.here.app.wego

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.WindowManager
import android.widget.Toast

import com.here.app.wego.auto.FlutterServiceListener
import com.here.app.wego.auto.common.FlutterLifecycleListener
import com.here.app.wego.auto.plugin.AnalyticsPlugin
import com.here.app.wego.auto.plugin.AndroidAutoPlugin
import com.here.app.wego.auto.plugin.AndroidInfoPlugin
import com.here.app.wego.auto.plugin.AutoPermissionHandlerPlugin
import com.here.app.wego.auto.plugin.AutoPlugin
import com.here.app.wego.battery.BatteryRestrictionsPlugin
import com.here.app.wego.sdcard.SDCardPlugin
import com.here.app.wego.tracking.TrackingForegroundServicePlugin
import com.jakewharton.processphoenix.ProcessPhoenix

import io.flutter.FlutterInjector
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * As an object, every field below is process-wide state shared by the activity and the car
 * session; only getFlutterEngine is synchronized, so the other methods rely on their callers for
 * ordering.
 */
object FlutterServicePlugin : MethodChannel.MethodCallHandler {
    private val TAG: String = FlutterServicePlugin::class.java.simpleName

    // Platform channel to perform method calls between host and Flutter modules
    private const val MAIN_CHANNEL = "com.here.app.wego.MainActivity"
    /**
     * The cache key for the single shared engine; creation, lookup and disposal all go through
     * FlutterEngineCache with this id, so at most one engine exists under it at a time.
     */
    private const val FLUTTER_ENGINE_ID = "wego_service_engine"

    // Method channel shared with the Flutter module
    lateinit var channel: MethodChannel

    /**
     * Assigned only when configurationEngine receives a non-null callback and cleared by
     * disconnectActivity; while it is null, every call made through it is skipped and yields null.
     */
    private var activityCallback: MainActivityCallback? = null
    /**
     * Used only by disposeFlutterEngine to stop the car session when the phone side leaves but
     * Android Auto is still registered.
     */
    private var listener: FlutterServiceListener? = null

    // Launch parameters passed from the main activity.
    var launchParamsJsonString: String? = null

    /**
     * Set after createFlutterEngine returns, even when it reused a cached engine; it is reset only
     * on the dispose path where the SDK reports it can be disposed.
     */
    var isFlutterEngineInitialized = false
    /**
     * Becomes true only when Dart sends "flutterEngineStarted", so it trails
     * isFlutterEngineInitialized.
     */
    var isFlutterEngineInitAck = false
    var darkModeOn = false;

    // This call queue ensures that no calls are sent before the channel has been fully initialized.
    internal val callQueue = CallQueue()

    // List of lifecycle listeners to FlutterServicePlugin
    private val flutterLifecycleListeners = mutableSetOf<FlutterLifecycleListener>()

    // Execution types (mobile app, Android Auto) currently using the shared FlutterEngine.
    // The engine is only destroyed once this Set is empty.
    private val executionTypes = mutableSetOf<ExecutionType>()

    // Used to indicate if Low Memory callback was invoked
    var lowMemoryCalled = false
    var lowMemoryCause = ""

    /**
     * Registers the execution type, the activity callback and the method channels on the given FlutterEngine
     */
    fun configurationEngine(
        flutterEngine: FlutterEngine,
        context: Context,
        callback: MainActivityCallback? = null,
        type: ExecutionType?
    ) {
        // The type is added before the both-running check, so the second type to configure the
        // same engine sees both entries and takes the early return instead of registering the
        // channels a second time.
        type?.let { executionTypes.add(type) }
        callback?.let { activityCallback = callback }
        flutterEngine.dartExecutor.binaryMessenger.let { messenger ->
            // Bind the Plugin instance (message sending entity) to the
            // corresponding plugins, which implement the communication between flutter and native.
            callback?.registerPlugins(messenger)

            // If both the mobile app and Android Auto are running, the channel and plugins
            // are already registered.
            if (isActivityRunning() && isAndroidAutoRunning()) {
                Log.d(TAG, "MethodChannel already registered")
                return
            }

            // Register the platform channel to perform method calls between host and Flutter modules
            channel = MethodChannel(messenger, MAIN_CHANNEL)
            channel.setMethodCallHandler(this)
            WeGoFlutterManager.registerChannel(flutterEngine)
            GuidanceServicePlugin.registerChannel(context, messenger)
            MapDownloaderServicePlugin.registerChannel(context, messenger)
            TrackingForegroundServicePlugin.registerChannel(context, messenger)
            ServiceCredentialsPlugin.registerChannel(context, messenger)
            TtsFallbackPlugin.registerChannel(context, messenger)
            SDCardPlugin.registerChannel(context, messenger)
            AnalyticsPlugin.registerChannel(messenger)
            LowMemoryPlugin.registerChannel(messenger)
            StartUpTimePlugin(messenger)
            AutoPermissionHandlerPlugin.registerChannel(context, messenger)
            AutoPlugin.registerChannel(messenger)
            AndroidAutoPlugin.createInstance(messenger)
            AndroidInfoPlugin.registerChannel(messenger)
            BluetoothInfoPlugin.registerChannel(context, messenger)
            BatteryRestrictionsPlugin.registerChannel(context, messenger)
            Log.d(TAG, "MethodChannel registered")
        }
    }

    /**
     * Creates a FlutterEngine if none is cached yet and updates isFlutterEngineInitialized.
     */
    private fun createFlutterEngine(context: Context): FlutterEngine {
        StartUpTimePlugin.recordStartUpTime()
        // Start the logger with the application context
        Logger.start(context.applicationContext)
        Log.d(TAG, "createFlutterEngine")
        // When a cached engine exists, the whole creation block is skipped, but the initialized
        // flag is still set below.
        var flutterEngine = FlutterEngineCache.getInstance().get(FLUTTER_ENGINE_ID)

        if (flutterEngine == null) {
            val loader = FlutterInjector.instance().flutterLoader()
            // The Flutter loader must finish initializing before a FlutterEngine can be
            // constructed; the Impeller switch is passed as a flag and chosen by the SDK level.
            loader.startInitialization(context)
            loader.ensureInitializationComplete(
                context, arrayOf(
                    "--enable-impeller=${shouldEnableImpellerEngine()}"
                )
            )

            val dartVmArgs = with(ArrayList<String>()) {
                add("--dart-define=test=mycustomdata")
                this
            }

            flutterEngine = FlutterEngine(context.applicationContext, dartVmArgs.toTypedArray())
            // Only a FlutterActivity can supply a route. When it has no initialRoute and handles
            // deep links, the route comes from the intent URI: path "/search" with query "q=cafe"
            // becomes "/search?q=cafe", while a path with no query is used as it is.
            val routeUri: String? = if (context is FlutterActivity) {
                if (context.initialRoute == null && context.shouldHandleDeeplinking()) {
                    val intent = context.intent
                    intent.data?.let { data ->
                        val pathString = data.path
                        // An empty query string is treated like a missing one, so no trailing "?"
                        // is appended.
                        if (data.query != null && data.query?.isNotEmpty() == true) {
                            return@let "${pathString}?${data.query}"
                        }
                        pathString
                    }
                } else {
                    context.initialRoute
                }
            } else {
                null
            }

            // A null route, whether from a context that is not an activity or from an intent with
            // no data, falls back to the root route "/".
            flutterEngine.navigationChannel.setInitialRoute(routeUri ?: "/")
            FlutterEngineCache.getInstance().put(FLUTTER_ENGINE_ID, flutterEngine)


        }
        isFlutterEngineInitialized = true
        return flutterEngine
    }

    /**
     * Serializing callers means two threads cannot both find the cache empty and create two
     * engines under the same id.
     */
    @Synchronized
    fun getFlutterEngine(context: Context, dartEntrypointFunctionName: String = "main"): FlutterEngine {
        var flutterEngine = FlutterEngineCache.getInstance().get(FLUTTER_ENGINE_ID)
        if (flutterEngine == null) flutterEngine = createFlutterEngine(context)

        val appBundlePathOverride = FlutterInjector.instance().flutterLoader().findAppBundlePath()
        // The entrypoint is executed on every call, including when the engine came from the cache.
        flutterEngine.dartExecutor.executeDartEntrypoint(
            DartExecutor.DartEntrypoint(appBundlePathOverride, dartEntrypointFunctionName)
        )

        return flutterEngine
    }

    /**
     * Disposes the FlutterEngine once no execution type uses it anymore
     */
    fun disposeFlutterEngine(executionType: ExecutionType) {
        // Removing a type that was never added leaves the Set unchanged, and the engine is still
        // kept if any other type remains.
        executionTypes.remove(executionType)
        if (executionTypes.isNotEmpty()) {
            // If Android Auto is still running, the FlutterEngine is kept and
            // only the Android Auto session is stopped.
            if (isAndroidAutoRunning()) {
                listener?.stopAndroidAuto()
                Log.d(TAG, "Stopping android auto")
            } else {
                Log.d(TAG, "Not disposing FlutterEngine")
            }
            return
        }

        Log.d(TAG, "disposeFlutterEngine")

        // Clean up only when the SDK can be disposed
        if (!SDKCustomInitializer.canDispose(WegoApplication.sdkToken)) {
            Log.d(TAG, "cleanUpFlutterEngine canDispose(false)")
        } else {
            Log.d(TAG, "cleanUpFlutterEngine canDispose(true)")
            // Sent while the engine still runs, so Dart receives it; cleanup runs only when the
            // SDK reports it can be disposed, and both init flags are reset only on this path.
            channel.invokeMethod("cleanup", null)
            SDKCustomInitializer.dispose()
            Log.d(TAG, "SDKCustomInitializer disposed")
            flutterLifecycleListeners.forEach { it.onFlutterCleanup() }
            Logger.stop()
            isFlutterEngineInitialized = false
            isFlutterEngineInitAck = false
        }

        // The engine is destroyed and evicted once no type is left, even when the SDK refused
        // disposal; in that case the init flags keep their old values.
        val flutterEngine = FlutterEngineCache.getInstance().get(FLUTTER_ENGINE_ID)
        if (flutterEngine != null) {
            flutterEngine.destroy()
            FlutterEngineCache.getInstance().remove(FLUTTER_ENGINE_ID)
        }
    }

    /**
     * See documentation for [MethodChannel.MethodCallHandler]
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "onReady" -> {
                // Must be set first so that MethodChannel is connected before
                // calling methods
                callQueue.connect(channel)
                result.success(null)
            }
            "sendToBackground" -> {
                // Replies with whatever the activity callback returns, or null when no activity is
                // attached.
                result.success(activityCallback?.sendToBackground(true))
            }
            "getLaunchParamsJson" -> {
                result.success(launchParamsJsonString)
            }
            "displayMetrics" -> {
                // Get current screen resolution and return as map
                val size = getScreenResolution(WegoApplication.applicationContext())
                // Return as a map
                val screenResolution = mapOf("width" to size.width, "height" to size.height)
                result.success(screenResolution)
            }
            "flutterEngineStarted" -> {
                // No reply is sent on the result for this method; subscribers added later through
                // subscribeTo are not notified retroactively.
                isFlutterEngineInitAck = true
                flutterLifecycleListeners.forEach { it.onFlutterInitialized() }
            }
            "reboot" -> {
                ProcessPhoenix.triggerRebirth(WegoApplication.applicationContext())
            }
            "launchUrlIntent" -> {
                val url = call.arguments<String>()
                // With no activity attached, the safe call yields null, and null is sent as the
                // success value.
                activityCallback?.launchUrlIntent(url).let(result::success)
            }
            "log" -> {
                val arguments = call.arguments as List<*>
                // The arguments are expected as a list of level, message and tag, and all three
                // must be strings; otherwise the call is answered with notImplemented.
                if (arguments[0] is String && arguments[1] is String && arguments[2] is String) {
                    val level = arguments[0] as String
                    val message = arguments[1] as String
                    val tag = arguments[2] as String
                    val chunkSize = 1000
                    // Messages are split into slices of 1000 characters. For a length of 2500,
                    // messageChunkCount is 2, so i runs from 0 to 2 and produces the ranges
                    // 0–1000, 1000–2000 and 2000–2500, with the last end clamped to the length.
                    val messageChunkCount = message.length / chunkSize
                    for (i in 0..messageChunkCount) {
                        val start = i * chunkSize
                        val end = ((i + 1) * chunkSize).takeIf { it < message.length } ?: message.length
                        val messagePart = message.substring(start, end)
                        when (level) {
                            "FINE" -> Log.v(tag, messagePart)
                            "FINER" -> Log.v(tag, messagePart)
                            "FINEST" -> Log.v(tag, messagePart)
                            "CONFIG" -> Log.d(tag, messagePart)
                            "INFO" -> Log.i(tag, messagePart)
                            "WARNING" -> Log.w(tag, messagePart)
                            "SEVERE" -> Log.e(tag, messagePart)
                            "SHOUT" -> Log.e(tag, messagePart)
                            else -> {
                                Log.e(tag, "$level is not a support log-level")
                                // This returns from the whole handler on the first slice, so an
                                // unknown level logs no part of the message and only the error
                                // line is written.
                                result.notImplemented()
                                return
                            }
                        }
                    }
                    result.success(null)
                } else {
                    result.notImplemented()
                    return
                }
            }
            "getInstallerPackageName" -> {
                result.success(activityCallback?.getInstallerPackageName())
            }
            "checkRunAppWithAA" -> {
                result.success(checkRunAppWithAA())
            }
            "initMapView" -> {
                if (activityCallback == null) return

                // Once a map view id exists, it is returned directly and the activity is not asked
                // to initialize a second view.
                if (MainActivity.initializedMapViewId != null) {
                    Log.d(
                        TAG,
                        "initMapView, already initialized with initializedMapViewId ${MainActivity.initializedMapViewId}"
                    )
                    result.success(MainActivity.initializedMapViewId)
                    return
                }
                Log.d(TAG, "initMapView activityCallback-> initializeMapView")
                // The result is handed to the activity, which is then responsible for replying.
                activityCallback?.initializeMapView(result)
            }
            else -> result.notImplemented()
        }
    }

    fun onPermissionsGranted() {
        flutterLifecycleListeners.forEach { it.onPermissionsGranted() }
    }

    fun checkRunAppWithAA(): Boolean {
        // When the app may run alongside Android Auto, the method answers false at once without
        // looking at the execution types.
        if (getAppContext().canRunAppAa) {
            return false
        } else if (isActivityRunning() && isAndroidAutoRunning()) {
            // Both sides are active while running together is not allowed, so the phone activity
            // is backgrounded, a toast is shown, and true is returned.
            sendToBackground()
            return true
        }
        return false
    }

    private fun sendToBackground() {
        activityCallback?.sendToBackground(true)
        Toast.makeText(
            WegoApplication.applicationContext(),
            R.string.run_app_with_aa_error,
            Toast.LENGTH_LONG
        ).show()
    }

    private fun isActivityRunning(): Boolean {
        // The check is true only while MAIN_ACTIVITY is registered through configurationEngine and
        // has not yet been removed by disposeFlutterEngine.
        return executionTypes.contains(ExecutionType.MAIN_ACTIVITY)
    }

    fun isMobileAppRunning(): Boolean {
        return isActivityRunning()
    }

    /**
     * Returns true if Android Auto is running
     */
    fun isAndroidAutoRunning(): Boolean {
        return executionTypes.contains(ExecutionType.ANDROID_AUTO)
    }

    fun isFtuComplete(): Boolean {
        return getAppContext().isFtuComplete
    }

    /**
     * Registers FlutterServiceListener
     */
    fun registerListener(serviceListener: FlutterServiceListener) {
        listener = serviceListener
    }

    fun subscribeTo(lifecycleListener: FlutterLifecycleListener) {
        flutterLifecycleListeners.add(lifecycleListener)
    }

    fun unsubscribeTo(lifecycleListener: FlutterLifecycleListener) {
        flutterLifecycleListeners.remove(lifecycleListener)
    }

    fun disconnectActivity() {
        activityCallback = null
    }

    /**
     * Returns the application context
     */
    private fun getAppContext(): Context {
        return WegoApplication.applicationContext()
    }

    /**
     * Returns current screen resolution
     */
    private fun getScreenResolution(context: Context): Size {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val width: Int
        val height: Int

        // From API 30 on, the size comes from the current window bounds; older versions read the
        // metrics of the default display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            width = windowMetrics.bounds.width()
            height = windowMetrics.bounds.height()
        } else {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            width = metrics.widthPixels
            height = metrics.heightPixels
        }
        return Size(width, height)
    }

    /**
     * Impeller is enabled on Android 11 (API 30) and above
     */
    private fun shouldEnableImpellerEngine(): Boolean {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R
    }

    /**
     * Returns a boolean whether the isBuildExpired
     */
    fun isBuildExpired(): Boolean {
        // The call goes through callQueue, so it reaches Dart only after onReady has connected the
        // channel; the value returned here is read locally and does not wait for Dart.
        callQueue.enqueue("isBuildExpired", "")
        val isBuildExpired = getAppContext().isBuildExpired
        Log.d(TAG, "build expired $isBuildExpired")
        return isBuildExpired
    }
}
