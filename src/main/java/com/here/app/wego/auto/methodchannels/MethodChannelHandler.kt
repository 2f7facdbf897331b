/*
 * Sends calls to Flutter over one MethodChannel. A call can be fire-and-forget, or it can have a
 * typed reply handled by DefaultMethodChannelResult. The GPS-aware form can hold a call until
 * AutoPlugin has a position.
 */
package com.here.app.wego.auto.methodchannels

import com.here.app.wego.auto.plugin.AutoPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

class MethodChannelHandler(
    private val methodChannel: MethodChannel
) {

    /**
     * Builds the channel on the messenger, using the default callback channel name unless another
     * name is given.
     */
    constructor(
        messenger: BinaryMessenger,
        methodChannelName: String = "com.here.app.wego.auto/callback"
    ) : this(MethodChannel(messenger, methodChannelName))

    /**
     * Passes no result handler, so any reply or error from Flutter is dropped.
     */
    fun execute(methodName: String, arguments: Any? = null) {
        methodChannel.invokeMethod(methodName, arguments);
    }

    fun <T> execute(
        methodName: String,
        channelSuccess: (T) -> Unit,
        error: (errorCode: String, errorMessage: String?, errorDetails: Any?) -> Unit = { _, _, _ -> },
        arguments: Any? = null,
        mapper: (Any?) -> T?
    ) {
        // The method name doubles as the log tag in DefaultMethodChannelResult.
        methodChannel.invokeMethod(
            methodName,
            arguments,
            DefaultMethodChannelResult<T>(methodName, channelSuccess, error, mapper)
        )
    }

    /**
     * Like the form above, with respectGpsRequirement deferring the call until Flutter has reported
     * the first position.
     */
    fun <T> execute(
        method: String,
        callback: (T) -> Unit,
        onError: (errorCode: String, errorMessage: String?, errorDetails: Any?) -> Unit = { _, _, _ -> },
        arguments: Any? = null,
        transform: (Any?) -> T?,
        respectGpsRequirement: Boolean = false
    ) {
        val autoPlugin = AutoPlugin.instance
        // The call is deferred only when a position is required, AutoPlugin exists and it has no
        // position yet. A missing AutoPlugin instance means the call is sent at once.
        if (respectGpsRequirement && autoPlugin != null && !autoPlugin.isPositionAvailable) {
            // The arguments and callbacks are captured now; the call is sent later, from the
            // first-position listener.
            autoPlugin.addOnFirstPositionReceived {
                // The named arguments (methodName, channelSuccess, mapper) select the overload
                // above, not this method, so the call does not recurse.
                execute(methodName = method, channelSuccess = callback, error = onError, arguments = arguments, mapper = transform)
            }
        } else {
            execute(methodName = method, channelSuccess = callback, error = onError, arguments = arguments, mapper = transform)
        }
    }
}
