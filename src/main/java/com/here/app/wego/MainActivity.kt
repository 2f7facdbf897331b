/*
 * Stores each launching intent's data and extras as JSON launch parameters in
 * FlutterServicePlugin, hands FlutterActivity the engine that plugin keeps, and registers the
 * channels that need this activity. The launch parameters are set before super.onCreate so that
 * they are in place when FlutterActivity obtains and configures the engine. Flutter asks for the
 * map through initializeMapView; the controller is placed behind the UI and shared with
 * AndroidAutoPlugin. onDestroy releases the map, the Gear connection and the MAIN_ACTIVITY engine,
 * and the memory callbacks only record flags for FlutterServicePlugin.
 */
package com.here.app.wego

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.here.app.wego.auto.plugin.AndroidAutoPlugin
import com.here.app.wego.gear.GearHelper
import com.here.app.wego.gear.GearPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

/**
 * The phone app's activity: it hosts the shared FlutterEngine and answers the Flutter UI's
 * requests that need an activity.
 */
class MainActivity : FlutterActivity(), MainActivityCallback {

    companion object {
        /**
         * handleNotificationTap forwards an intent only when it carries this action.
         */
        private const val NOTIFICATION_TAPPED_ACTION = "notification_tapped"

        // Id of the phone's map view, set once it is created and kept while the activity lives.
        var initializedMapViewId: Int? = null
    }

    /**
     * Created by initializeMapView; null before that and after onDestroy.
     */
    private var mapViewController: MapViewController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before super.onCreate, in which FlutterActivity obtains and configures the
        // engine.
        FlutterServicePlugin.launchParamsJsonString = launchParamsJson(intent)
        super.onCreate(savedInstanceState)
        handleNotificationTap(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, getIntent would keep returning the intent that first created the
        // activity.
        setIntent(intent)
        FlutterServicePlugin.launchParamsJsonString = launchParamsJson(intent)
        handleNotificationTap(intent)
    }

    override fun provideFlutterEngine(context: Context): FlutterEngine {
        return FlutterServicePlugin.getFlutterEngine(this)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        FlutterServicePlugin.configurationEngine(
            flutterEngine,
            applicationContext,
            this,
            ExecutionType.MAIN_ACTIVITY
        )
        SDKCustomInitializer.ensureInitialized(applicationContext, WegoApplication.sdkToken)
    }

    override fun registerPlugins(binaryMessenger: BinaryMessenger) {
        NotificationHandlerPlugin.registerChannel(applicationContext, binaryMessenger)
        ScreenSleepPreventerPlugin.registerChannel(this, binaryMessenger)
        // GearHelper is initialised before its plugin registers; if no instance results,
        // connectService is skipped.
        GearHelper.init(applicationContext)
        GearPlugin.registerChannel(applicationContext, binaryMessenger)
        GearHelper.instance?.connectService()
    }

    override fun getInstallerPackageName(): String? {
        return StoreLinkLocator(packageManager, packageName).getInstallerPackageName()
    }

    override fun launchUrlIntent(url: String): Boolean {
        return try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            true
        } catch (e: ActivityNotFoundException) {
            // No app on the phone handles ACTION_VIEW for this URL.
            false
        }
    }

    override fun sendToBackground(nonRoot: Boolean): Boolean {
        // With nonRoot false, the task moves only if this activity is its root. The result says
        // whether it moved.
        return moveTaskToBack(nonRoot)
    }

    override fun initializeMapView(result: MethodChannel.Result) {
        // The controller talks to Dart over the engine's messenger, so no map is created while no
        // engine is attached.
        val messenger = flutterEngine?.dartExecutor?.binaryMessenger ?: return
        // The fresh view id is also the map id that is returned to Flutter.
        val controller = MapViewController(View.generateViewId(), this, messenger)
        // The map is drawn behind the Flutter UI.
        findViewById<ViewGroup>(android.R.id.content)?.addView(controller.container, 0)
        mapViewController = controller
        // It is kept in the companion and shared with Android Auto, so both reach the same map
        // until onDestroy clears them.
        initializedMapViewId = controller.id
        AndroidAutoPlugin.updateMapController(controller)
        result.success(controller.id)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Both memory callbacks set the flag; the cause records the latest one. For example, level
        // 15 gives "onTrimMemory(15)".
        FlutterServicePlugin.lowMemoryCalled = true
        FlutterServicePlugin.lowMemoryCause = "onLowMemory"
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        FlutterServicePlugin.lowMemoryCalled = true
        FlutterServicePlugin.lowMemoryCause = "onTrimMemory($level)"
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, such as a cancelled request, or any denied permission notifies nothing.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            FlutterServicePlugin.onPermissionsGranted()
        }
    }

    override fun onDestroy() {
        // The map and its shared references are released before super.onDestroy. The engine is
        // disposed afterwards, with the same type it was configured with.
        GearHelper.instance?.disconnectService()
        AndroidAutoPlugin.updateMapController(null)
        mapViewController?.dispose()
        mapViewController = null
        initializedMapViewId = null
        super.onDestroy()
        FlutterServicePlugin.disconnectActivity()
        FlutterServicePlugin.disposeFlutterEngine(ExecutionType.MAIN_ACTIVITY)
    }

    private fun handleNotificationTap(intent: Intent?) {
        if (intent?.action == NOTIFICATION_TAPPED_ACTION) {
            // A missing channel_id is passed as an empty string. Nothing happens when no
            // NotificationHandlerPlugin instance is active.
            NotificationHandlerPlugin.activeInstance?.onNotificationTapped(intent.getStringExtra("channel_id") ?: "")
        }
    }

    // The launch parameters are the opening intent's data and extras, as JSON.
    private fun launchParamsJson(intent: Intent?): String? {
        val params = JSONObject()
        intent?.data?.let { params.put("uri", it.toString()) }
        // Each extra is written after the data. An extra keyed "uri" therefore replaces the
        // intent's data entry.
        intent?.extras?.let { extras ->
            extras.keySet().forEach { key -> params.put(key, JSONObject.wrap(extras.get(key))) }
        }
        // Null when the intent has neither data nor extras, such as a plain start from the
        // launcher.
        return if (params.length() > 0) params.toString() else null
    }
}
