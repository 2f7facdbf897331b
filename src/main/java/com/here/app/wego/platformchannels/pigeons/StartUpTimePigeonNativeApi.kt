/*
 * Registers a native handler that answers one Flutter message channel request with a start-up
 * time, delivered asynchronously through a callback. setUp installs a handler that calls the
 * implementation's fetchStartUpTime and replies with either a wrapped error or a wrapped value.
 * Passing a null implementation removes the handler instead.
 */
package com.here.app.wego.platformchannels.pigeons

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface StartUpTimePigeonNativeApi {
    fun fetchStartUpTime(callback: (Result<Long?>) -> Unit)

    companion object {
        /** The codec used by StartUpTimePigeonNativeApi. */
        val codec: MessageCodec<Any?> by lazy {
            StartUpTimeChannelPigeonCodec()
        }
        /** Sets up an instance of `StartUpTimePigeonNativeApi` to handle messages through the `binaryMessenger`. */
        @JvmOverloads
        fun setUp(binaryMessenger: BinaryMessenger, api: StartUpTimePigeonNativeApi?, messageChannelSuffix: String = "") {
            // An empty suffix leaves the base channel name unchanged, while a suffix such as "a"
            // makes the name end in ".a", so several instances can share one messenger.
            val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
            run {
                val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.here_wego.StartUpTimePigeonNativeApi.fetchStartUpTime$separatedMessageChannelSuffix", codec)
                if (api != null) {
                    channel.setMessageHandler { _, reply ->
                        api.fetchStartUpTime() { result: Result<Long?> ->
                            val exception = result.exceptionOrNull()
                            if (exception != null) {
                                reply.reply(StartUpTimeChannelPigeonUtils.wrapError(exception))
                            } else {
                                val data = result.getOrNull()
                                reply.reply(StartUpTimeChannelPigeonUtils.wrapResult(data))
                            }
                        }
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
        }
    }
}
