/*
 * Lets native code tell Dart that the native car app was created. It uses a single
 * BasicMessageChannel with the plain standard codec, since no custom types cross it. The reply
 * becomes a Result in the same way as in AndroidAutoNativeMethods.
 */
package com.here.app.wego.platformchannels.pigeons

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec

/** Calls from native to Dart about the car app's initialisation. */
class CarInitialisationNativeChannels(private val binaryMessenger: BinaryMessenger, private val messageChannelSuffix: String = "") {
  companion object {
    /** The codec used by CarInitialisationNativeChannels. */
    val codec: MessageCodec<Any?> by lazy {
      StandardMessageCodec()
    }
  }

  fun onNativeAppCreated(callback: (Result<Unit>) -> Unit) {
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.here_wego.CarInitialisationNativeChannels.onNativeAppCreated$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    // Sends no arguments. An empty or one-entry reply list is success, a longer list is the error
    // triple, and a non-list reply is a connection error.
    channel.send(null) {
      if (it is List<*>) {
        if (it.size > 1) {
          callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2])))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(CarNativeChannels_gKt.createConnectionError(channelName)))
      }
    }
  }
}
