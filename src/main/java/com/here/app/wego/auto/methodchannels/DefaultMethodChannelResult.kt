/*
 * Adapts a Flutter MethodChannel.Result into typed callbacks. A success reply goes through mapper:
 * a non-null value reaches onChannelSuccess, and null turns into a CAST_FAILED error. error and
 * notImplemented log under tag and then call onChannelError.
 */
package com.here.app.wego.auto.methodchannels

import android.util.Log
import io.flutter.plugin.common.MethodChannel

class DefaultMethodChannelResult<T>(
    private val tag: String,
    private val onChannelSuccess: (T) -> Unit,
    private val onChannelError: (errorCode: String, errorMessage: String?, errorDetails: Any?) -> Unit,
    private val mapper: (Any?) -> T?
) : MethodChannel.Result {

    override fun success(result: Any?) {
        val mapped = mapper(result)
        // Null covers both a null reply and a mapper that rejects it. For example, mapper { it as?
        // Int } given "x" gives null, so the caller gets CAST_FAILED with the raw reply in the
        // message.
        if (mapped != null) {
            onChannelSuccess(mapped);
        } else {
            error(
                "CAST_FAILED",
                "CAST_FAILED $result $tag",
                "CAST_FAILED $result $tag"
            );
        }
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        Log.e(tag, "ERROR: $errorCode, $errorMessage, $errorDetails")
        onChannelError(errorCode, errorMessage, errorDetails)
    }

    override fun notImplemented() {
        Log.e(tag, "Not implemented")
        // notImplemented reaches the same error callback with code "Not implemented" and a null
        // message and details.
        onChannelError("Not implemented", null, null)
    }
}
