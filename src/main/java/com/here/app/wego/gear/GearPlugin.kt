package com.here.app.wego.gear

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Messenger is shared by the incoming method channel and the outgoing callback channel.
 */
class GearPlugin private constructor(messenger: BinaryMessenger) : MethodChannel.MethodCallHandler {
    companion object {
        private var activeInstance: GearPlugin? = null

        // Returns the instance of the plugin registered to the engine.
        val instance: GearPlugin?
            get() { return activeInstance }

        /**
         * Setup the communication channel between native and flutter side so call interchanges
         * can happen.
         */
        fun registerChannel(context: Context, messenger: BinaryMessenger) {
            val channel =
                MethodChannel(messenger, "com.here.app.wego.gear_notifications/main")
            val instance = GearPlugin(messenger)
            // Each registration replaces the previous instance, so callbacks go only to the most
            // recently registered engine.
            activeInstance = instance

            channel.setMethodCallHandler(instance)
        }
    }

    /**
     * Separate channel used for native-to-Flutter notifications; the main channel only receives
     * calls.
     */
    private val callbackChannel: MethodChannel = MethodChannel(
        messenger,
        "com.here.app.wego.gear_notifications/callback"
    )

    /**
     * Executes a callback to notify the Flutter side that the Samsung Gear Watch supports the app
     * and is compatible.
     *
     * @param supported true if Samsung Gear is supported.
     */
    private fun onSupportedCallback(supported: Boolean) {
        callbackChannel.invokeMethod("supported", supported)
    }

    /**
     * Executes a callback to notify the Flutter side that the phone and watch are connected.
     *
     * @param connected true if phone and Samsung Gear Watch are connected.
     */
    fun onDeviceConnectedCallback(connected: Boolean) {
        callbackChannel.invokeMethod("deviceConnectedCallback", connected)
    }

    /**
     * Executes a callback to notify the Flutter side about a command from the Samsung Gear Watch.
     *
     * @param command incoming command from the Samsung Gear Watch.
     */
    fun onGearCommand(command: String) {
        callbackChannel.invokeMethod("command", command)
    }

    /**
     * Monitors incoming calls made from the Flutter side.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when {
            // Replies arrive through the callback channel rather than through result, so result is
            // never completed for ping.
            call.method == "ping" -> {
                // Without an initialized helper, both answers fall back to false.
                onSupportedCallback(
                    GearHelper.instance?.isSupported() ?: false
                )
                onDeviceConnectedCallback(
                    GearHelper.instance?.isDeviceConnected() ?: false
                )
            }

            call.method == "sendMessage" -> {
                (call.argument<String>("message"))?.let {
                    // A missing or null message argument is ignored, but the call still succeeds.
                    GearHelper.instance?.send(it)
                }
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }
}
