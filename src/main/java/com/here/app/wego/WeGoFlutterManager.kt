/*
 * Keeps the state tied to one Flutter engine: its binary messenger, a map settings repository
 * built on that messenger, and a map style and marker theme that stay null until something assigns
 * them.
 */
package com.here.app.wego

import com.here.app.wego.auto.feature.settings.repository.ExternalMapSettingsRepository
import com.here.app.wego.auto.feature.settings.repository.MapSettingsRepository
import com.here.app.wego.auto.feature.settings.repository.MapThemeStyle

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger

class WeGoFlutterManager(
    flutterEngine: FlutterEngine
) {
    // Manager State
    var messenger: BinaryMessenger = flutterEngine.dartExecutor.binaryMessenger

    // Map theme
    var mapThemeRepository: MapSettingsRepository? = ExternalMapSettingsRepository(messenger)
    var initialMapStyle: MapThemeStyle? = null
    var markerTheme: String? = null

    var flutterEngine = flutterEngine

    // For PlatformChannel ( Dart Executor )
    companion object {
        const val TAG = "WeGoFlutterManager"
        var instance: WeGoFlutterManager? = null
            private set

        /**
         * Each call replaces the shared instance with a new manager for the given engine, so
         * instance stays null until the first call.
         */
        fun registerChannel(flutterEngine: FlutterEngine) {
            instance = WeGoFlutterManager(flutterEngine)
        }
    }
}
