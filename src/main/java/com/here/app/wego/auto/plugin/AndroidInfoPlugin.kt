package com.here.app.wego.auto.plugin

import android.util.Log
import com.here.app.wego.FlutterServicePlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * A Provider holding information about the application for the Auto service.
 */
class AndroidInfoPlugin private constructor() : MethodChannel.MethodCallHandler {
    companion object {
        private const val TAG = "AutoInfoPlugin"
        /**
         * The most recent registration replaces the previous instance.
         */
        private var activeInstance: AndroidInfoPlugin? = null
        val instance: AndroidInfoPlugin? get() = activeInstance

        private const val INFO_METHOD_CHANNEL = "com.here.app.wego/info"

        /**
         * Hook up this channel to the specified binary messenger and start listening for events.
         */
        fun registerChannel(messenger: BinaryMessenger) {
            val channel = MethodChannel(messenger, INFO_METHOD_CHANNEL)
            activeInstance = AndroidInfoPlugin()
            // `instance` reads the value assigned on the previous line, so the newly created
            // plugin handles the calls.
            channel.setMethodCallHandler(instance)
        }
    }

    /**
     * Handles methods related to the local information about the application.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d(TAG, "onMethodCall: ${call.method}")
        // Both answers are plain booleans taken from FlutterServicePlugin at the moment of the
        // call.
        when (call.method) {
            "isAndroidActivityRunning" ->
                result.success(FlutterServicePlugin.isFlutterEngineInitialized)
            "isAndroidAutoRunning" ->
                result.success(FlutterServicePlugin.isAndroidAutoRunning())
            else -> result.notImplemented()
        }
    }
}
