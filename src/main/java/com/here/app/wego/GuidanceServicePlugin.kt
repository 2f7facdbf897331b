/*
 * Bridges a Flutter method channel to GuidanceService. Calls on the main channel become start or
 * stop intents for the service. Events go back to Dart on a separate callback channel as
 * onStarted, onStopped and onAction. The service reaches the plugin through the static instance
 * that registerChannel sets, so button taps are forwarded only after registration; each
 * registration replaces that instance.
 */
package com.here.app.wego

import android.content.Context
import android.content.Intent
import android.util.Log

import com.here.app.wego.auto.common.NavigationManagerHandler
import com.here.app.wego.auto.plugin.AutoPermissionHandlerPlugin

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class GuidanceServicePlugin private constructor(
        private val applicationContext: Context,
        private val messenger: BinaryMessenger
) : MethodChannel.MethodCallHandler {
    /**
     * Events for Dart go out on this channel, which is built on the same messenger as the main
     * channel.
     */
    private val callbackChannel = MethodChannel(messenger, "com.here.app.wego.guidance_service_plugin/callback")

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val callMethod = call.method
        when {
            callMethod == "startForegroundService" -> {
                Log.d(TAG, "startForegroundService -> call arguments: ${call.arguments}")
                launchForegroundService(
                        title = call.argument<String>("title"),
                        content = call.argument<String>("content"),
                        subtext = call.argument<String>("subtext"),
                        color = call.argument<String>("color"),
                        actions = call.argument<List<String>>("actions"),
                )
                // The result is sent whether or not the service was started; onStarted is emitted
                // only on the path that actually sends the start intent.
                result.success("startForegroundService")
            }

            callMethod == "stopForegroundService" -> {
                Log.d(TAG, "stopForegroundService")
                stopForegroundService()
                result.success("stopForegroundService")
            }

            else -> result.notImplemented()
        }
    }

    private fun launchForegroundService(
            title: String?,
            content: String?,
            subtext: String?,
            color: String?,
            actions: List<String>?
    ) {
        // Check if location permission is granted before starting foreground service
        val permissionHandler = AutoPermissionHandlerPlugin.instance
        // Returns without starting the service or emitting onStarted if there is no permission
        // handler or permission is missing; GuidanceService repeats this check before
        // startForeground.
        if (permissionHandler == null || !permissionHandler.hasLocationPermissionForService()) {
            Log.w(TAG, "Cannot start GuidanceService - location permission not granted")
            return
        }
        // The extra keys match GuidanceService's BUNDLE_KEY_* constants. The list is passed as a
        // String array because the service reads it with getStringArray.
        val intent = Intent(applicationContext, GuidanceService::class.java).apply {
            action = GuidanceService.START_FOREGROUND_ACTION
            putExtra("title", title)
            putExtra("content", content)
            putExtra("subtext", subtext)
            putExtra("color", color)
            putExtra("actions", actions?.toTypedArray())
        }
        applicationContext.startService(intent)
        // Sent as soon as the start intent is handed off, before the service has actually reached
        // the foreground, because startService is asynchronous.
        callbackChannel.invokeMethod("onStarted", null)
    }

    /**
     * Marks navigation ended, then stops the service outright. stopService does not deliver the
     * intent to onStartCommand, so the flag is cleared here as well as in onDestroy.
     */
    private fun stopForegroundService() {
        NavigationManagerHandler.getInstance()?.setNavigationEnded()
        val intent = Intent(applicationContext, GuidanceService::class.java).apply {
            action = GuidanceService.STOP_FOREGROUND_ACTION
        }
        applicationContext.stopService(intent)
        GuidanceService.setServiceRunning(false)
        callbackChannel.invokeMethod("onStopped", null)
    }

    /**
     * Called by GuidanceService when a notification button is tapped; forwards the action id to
     * Dart.
     */
    fun onActionTapped(actionId: String) {
        callbackChannel.invokeMethod("onAction", actionId)
    }

    companion object {
        private const val TAG = "GuidanceServicePlugin"
        private var activeInstance: GuidanceServicePlugin? = null
        val instance: GuidanceServicePlugin?
            get() = activeInstance

        /**
         *  Creates instance of GuidanceServicePlugin and registers its method channel
         *
         * @param context Application context
         * @param messenger Flutter local Messenger
         */
        fun registerChannel(context: Context, messenger: BinaryMessenger) {
            val channel = MethodChannel(messenger, "com.here.app.wego.guidance_service_plugin/main")
            val plugin = GuidanceServicePlugin(context, messenger)
            // Only the most recently registered plugin receives button taps from the service.
            activeInstance = plugin
            channel.setMethodCallHandler(plugin)
        }
    }
}
