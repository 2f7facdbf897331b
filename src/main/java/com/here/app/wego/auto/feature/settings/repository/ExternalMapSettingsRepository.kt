/*
 * Implements MapSettingsRepository by talking to the Flutter side over one BinaryMessenger. The
 * current theme is requested through MethodChannelHandler and decoded into an ActualMapTheme.
 * Theme and brightness changes are sent through the AndroidAutoNativeMethods channel.
 */
package com.here.app.wego.auto.feature.settings.repository

import com.here.app.wego.FlutterServicePlugin
import com.here.app.wego.auto.feature.settings.ActualMapTheme
import com.here.app.wego.auto.methodchannels.MethodChannelHandler
import com.here.app.wego.platformchannels.pigeons.AndroidAutoNativeMethods
import io.flutter.plugin.common.BinaryMessenger

class ExternalMapSettingsRepository(messenger: BinaryMessenger) : MapSettingsRepository {

    private val methodChannelHandler = MethodChannelHandler(messenger)
    private val channel = AndroidAutoNativeMethods(messenger)

    override fun getActualMapTheme(callback: (ActualMapTheme) -> Unit) {

        // Until the Flutter engine has acknowledged initialization, the request is dropped and the
        // callback is never invoked.
        if (!FlutterServicePlugin.isFlutterEngineInitAck)
            return

        methodChannelHandler.execute<ActualMapTheme>(
            "getActualMapTheme",
            callback) {
            // The reply must be a string-keyed map, and this lambda converts it before the
            // callback receives it.
            val valueMap = it as Map<String, Any?>
            ActualMapTheme.from(valueMap)
        }
    }

    override fun setMapViewOption(mapThemeStyle: MapThemeStyle) {
        // For example, NIGHT is sent as "Night".
        val mapViewOption = MapThemeStyle.toMethodChannelValue(mapThemeStyle)
        // The channel's reply is only printed to standard output.
        channel.setMapViewOption(mapViewOption) { print(it) }
    }

    override fun setMapBrightnessAsPerSystemPrefs(value: Boolean) {
        channel.setMapBrightnessAsPerCarSystemPrefs(value) { print(it) }
    }
}
