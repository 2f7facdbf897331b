package com.here.app.wego.platformchannels.handlers

import android.content.Context
import com.here.app.wego.AppInitialisationHandler
import io.flutter.plugin.common.BinaryMessenger

/**
 * Sets up the car service's platform channels on the engine's messenger when it is built, and tells
 * Dart that the native app was created.
 */
class PlatformsHandler(context: Context, messenger: BinaryMessenger) {
    /**
     * Runs on construction, so every new handler notifies Dart again.
     */
    init {
        AppInitialisationHandler.setupAndNotifyAppCreated(messenger)
    }
}
