/*
 * Creates the car initialisation channel on the given messenger and immediately tells the other
 * side that the native app has been created.
 */
package com.here.app.wego

import com.here.app.wego.platformchannels.pigeons.CarInitialisationNativeChannels
import io.flutter.plugin.common.BinaryMessenger

object AppInitialisationHandler {
  var channel: CarInitialisationNativeChannels? = null

  fun setupAndNotifyAppCreated(messenger: BinaryMessenger) {
    channel = CarInitialisationNativeChannels(messenger)

    // The reply is only printed to standard output, and nothing else depends on it.
    channel?.onNativeAppCreated { result -> System.out.print(result)}
  }
}
