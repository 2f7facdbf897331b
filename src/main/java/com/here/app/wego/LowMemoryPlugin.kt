/*
 * Answers the Flutter "isLowMemory" call with a one-entry map from
 * FlutterServicePlugin.lowMemoryCalled to FlutterServicePlugin.lowMemoryCause, read at call time;
 * any other method gets notImplemented.
 */
package com.here.app.wego

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class LowMemoryPlugin private constructor() : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "isLowMemory") {
            result.success(mapOf(
                FlutterServicePlugin.lowMemoryCalled to FlutterServicePlugin.lowMemoryCause
            ))
        } else {
            result.notImplemented()
        }
    }

    companion object {
        private var activeInstance: LowMemoryPlugin? = null

        fun registerChannel(messenger: BinaryMessenger) {
            val plugin = LowMemoryPlugin()
            // Registering again replaces the stored instance and sets a new handler for the same
            // channel name.
            activeInstance = plugin
            MethodChannel(messenger, "com.here.app.wego.low_memory_plugin").setMethodCallHandler(plugin)
        }
    }
}
