package com.here.app.wego.auto.methodchannels

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/**
 * Sends calls to Flutter over one method channel, optionally receiving a typed reply.
 */
class MethodChannelHandler(
    private val methodChannel: MethodChannel
) {

    constructor(
        messenger: BinaryMessenger,
        methodChannelName: String = "com.here.app.wego.auto/callback"
    ) : this(MethodChannel(messenger, methodChannelName))

    /**
     * Fire-and-forget: no result handler, so any reply or error from Flutter is dropped.
     */
    fun execute(methodName: String, o: Any? = null) {
        methodChannel.invokeMethod(methodName, o);
    }

    /**
     * The default error handler ignores failures, so callers that need them must pass their own;
     * the method name doubles as the log tag.
     */
    fun <T> execute(
        methodName: String,
        channelSuccess: (Any) -> Unit,
        error: (errorCode: String, errorMessage: String?, errorDetails: Any?) -> Unit = { _, _, _ -> },
        o: Any? = null,
        mapper: (Any?) -> T?
    ) {
        methodChannel.invokeMethod(
            methodName,
            o,
            DefaultMethodChannelResult<T>(methodName, channelSuccess, error, mapper)
        )
    }


}
