package com.here.app.wego

import io.flutter.plugin.common.MethodChannel

/**
 * Lets subclasses implement only success, because error and notImplemented are silently ignored.
 */
abstract class CustomMethodChannelResult() : MethodChannel.Result {
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
    override fun notImplemented() {
    }
}
