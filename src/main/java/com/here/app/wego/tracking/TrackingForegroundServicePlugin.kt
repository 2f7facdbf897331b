/*
 * Connects two method channels to TrackingForegroundService. Dart calls on the main channel start
 * or stop the service. After each call the plugin notifies onStarted or onStopped on the callback
 * channel, then answers the original call with its method name. Because the constructor is
 * private, registerChannel is the only way to create the handler.
 */
package com.here.app.wego.tracking

import android.content.Context
import android.content.Intent
import com.here.app.wego.MapDownloaderService
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Starts and stops TrackingForegroundService for the Dart side, like MapDownloaderServicePlugin
 * does for map downloads; start and stop are also reported on the callback channel.
 */
class TrackingForegroundServicePlugin private constructor(
    private val applicationContext: Context,
    messenger: BinaryMessenger,
) : MethodChannel.MethodCallHandler {
    /**
     * Held as a field so one channel carries every later start and stop notice.
     */
    private val callbackChannel = MethodChannel(messenger, "com.here.app.wego.tracking_foreground_service_plugin/callback")

    companion object {
        fun registerChannel(context: Context, messenger: BinaryMessenger) {
            MethodChannel(messenger, "com.here.app.wego.tracking_foreground_service_plugin/main")
                .setMethodCallHandler(TrackingForegroundServicePlugin(context, messenger))
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Creates a new explicit intent for each call. The stop branch passes it as built, with no
        // action or extras, since stopService needs only the component.
        val serviceIntent = Intent(applicationContext, TrackingForegroundService::class.java)
        when (call.method) {
            "startForegroundService" -> {
                serviceIntent.action = TrackingForegroundService.START_FOREGROUND_ACTION
                // Copies each notification field from the call arguments into the intent, under
                // MapDownloaderService's bundle keys. An argument Dart did not send is put as a
                // null string.
                listOf(
                    MapDownloaderService.BUNDLE_KEY_CHANNEL,
                    MapDownloaderService.BUNDLE_KEY_TITLE,
                    MapDownloaderService.BUNDLE_KEY_CONTENT,
                    MapDownloaderService.BUNDLE_KEY_SUBTEXT,
                    MapDownloaderService.BUNDLE_KEY_COLOR,
                ).forEach { serviceIntent.putExtra(it, call.argument<String>(it)) }
                applicationContext.startService(serviceIntent)
                // onStarted goes out right after the start request, not when the service is
                // actually running.
                callbackChannel.invokeMethod("onStarted", null)
            }
            "stopForegroundService" -> {
                applicationContext.stopService(serviceIntent)
                callbackChannel.invokeMethod("onStopped", null)
            }
            else -> {
                // Returns early, so an unknown method gets notImplemented and never a success
                // reply as well.
                result.notImplemented()
                return
            }
        }
        // The success value is the method name that was handled.
        result.success(call.method)
    }
}
