/*
 * Forwards commands from a Flutter method channel to MapDownloaderService as start and stop
 * intents, then reports each one back to Dart on a second callback channel. registerChannel must
 * run first: it builds the instance, records it in activeInstance and installs it as the handler
 * for the main channel. onMethodCall picks a branch by method name, and each branch sends the
 * intent, emits its callback and then answers the call.
 */
package com.here.app.wego

import android.content.Context
import android.content.Intent
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MapDownloaderServicePlugin private constructor(
    private val applicationContext: Context,
    private val messenger: BinaryMessenger,
) : MethodChannel.MethodCallHandler {
    /**
     * Outbound only: Dart receives onStarted and onStopped here, while commands arrive on the
     * separate main channel.
     */
    private val callbackChannel = MethodChannel(messenger, "com.here.app.wego.map_download_service_plugin/callback")

    companion object {
        // Replaced on each registerChannel call, so it refers to the most recently registered
        // plugin.
        private var activeInstance: MapDownloaderServicePlugin? = null
        
        fun registerChannel(context: Context, messenger: BinaryMessenger) {
            MethodChannel(messenger, "com.here.app.wego.map_download_service_plugin/main").setMethodCallHandler(
                MapDownloaderServicePlugin(context, messenger).also {
                    activeInstance = it
                }
            )
        }
    }

    /**
     * Each argument may be null and is stored as an extra under the same key it arrived with,
     * including the lowercase "subtext".
     */
    private fun launchForegroundService(
        channel: String?,
        title: String?,
        content: String?,
        subText: String?,
        color: String?,
    ) {
        val serviceIntent = Intent(applicationContext, MapDownloaderService::class.java).apply {
            action = "com.here.app.wego.map_download_service.action.startforeground"
            putExtra("channel", channel)
            putExtra("title", title)
            putExtra("content", content)
            putExtra("subtext", subText)
            putExtra("color", color)
        }
        applicationContext.startService(serviceIntent)
        // Sent as soon as startService returns, so Dart hears onStarted before the service has
        // necessarily handled the intent.
        callbackChannel.invokeMethod("onStarted", null)
    }

    private fun stopForegroundService() {
        val serviceIntent = Intent(applicationContext, MapDownloaderService::class.java).apply {
            action = "com.here.app.wego.map_download_service.action.stopforeground"
        }
        applicationContext.stopService(serviceIntent)
        // The boolean from stopService is ignored, so onStopped is sent even when no service was
        // running.
        callbackChannel.invokeMethod("onStopped", null)
    }

    /**
     * Missing arguments reach launchForegroundService as null. A successful call replies with its
     * own method name.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "startForegroundService") {
            val channel = call.argument<String>("channel")
            val title = call.argument<String>("title")
            val content = call.argument<String>("content")
            val subText = call.argument<String>("subtext")
            val color = call.argument<String>("color")
            launchForegroundService(channel, title, content, subText, color)
            result.success("startForegroundService")
        } else if (call.method == "stopForegroundService") {
            stopForegroundService()
            result.success("stopForegroundService")
        } else {
            result.notImplemented()
        }
    }
}
