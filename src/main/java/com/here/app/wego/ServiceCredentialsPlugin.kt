/*
 * Answers Flutter method-channel calls for credentials by mapping each method name to a
 * ServiceCredentials entry and replying with its decrypted string. registerChannel must run first:
 * it creates the channel, builds the plugin, stores it as the shared activeInstance and installs
 * it as the handler, after which getInstance returns it.
 */
package com.here.app.wego

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ServiceCredentialsPlugin private constructor(private val messenger: BinaryMessenger) :
    MethodChannel.MethodCallHandler {

    /**
     * Decryption runs again on every call, even for a repeated name; a failed decryption still
     * replies through success with an empty string, not through error.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Method names do not always match entry names, for example "mapAnonymousPoiFeedbackKey"
        // resolves to MapAnonymousFeedback, and any name not listed ends in notImplemented.
        when (call.method) {
            "amplitudeKey" -> result.success(ServiceCredentials.Amplitude.decrypted())
            "amplitudeNPSKey" -> result.success(ServiceCredentials.AmplitudeNPS.decrypted())
            "mapFeedbackServiceAppId" -> result.success(ServiceCredentials.MapFeedbackAppKeyId.decrypted())
            "mapFeedbackServiceAppSecret" -> result.success(ServiceCredentials.MapFeedbackAppKeySecret.decrypted())
            "wegoBackendKey" -> result.success(ServiceCredentials.WegoBackendKey.decrypted())
            "automotiveServicesAppId" -> result.success(ServiceCredentials.AutomotiveServicesAppId.decrypted())
            "automotiveServicesAppCode" -> result.success(ServiceCredentials.AutomotiveServicesAppCode.decrypted())
            "authServicesKeyId" -> result.success(ServiceCredentials.AuthServicesKeyId.decrypted())
            "authServicesKeySecret" -> result.success(ServiceCredentials.AuthServicesKeySecret.decrypted())
            "authServicesAppleKeyId" -> result.success(ServiceCredentials.AuthServicesAppleKeyId.decrypted())
            "authServicesAppleKeySecret" -> result.success(ServiceCredentials.AuthServicesAppleKeySecret.decrypted())
            "mapAnonymousPoiFeedbackKey" -> result.success(ServiceCredentials.MapAnonymousFeedback.decrypted())
            "hugoWebSocketUrl" -> result.success(ServiceCredentials.HugoWebSocketUrl.decrypted())
            "hugoApiKey" -> result.success(ServiceCredentials.HugoApiKey.decrypted())
            "hugoToken" -> result.success(ServiceCredentials.HugoToken.decrypted())
            "hugoLlm" -> result.success(ServiceCredentials.HugoLlm.decrypted())
            "firebaseAndroidApiKey" -> result.success(ServiceCredentials.firebaseAndroidApiKey.decrypted())
            else -> result.notImplemented()
        }
    }

    companion object {
        /**
         * Null until registerChannel runs; each later registration overwrites it with the newest
         * plugin.
         */
        private var activeInstance: ServiceCredentialsPlugin? = null

        fun getInstance(): ServiceCredentialsPlugin? {
            return activeInstance
        }

        fun registerChannel(
            context: Context,
            messenger: BinaryMessenger
        ) {
            // The Dart side must use this exact channel name, or its calls never reach this
            // handler.
            val channel =
                MethodChannel(messenger, "com.here.app.wego.service_credentials_plugin/main")
            val plugin = ServiceCredentialsPlugin(messenger)
            activeInstance = plugin
            channel.setMethodCallHandler(plugin)
        }
    }
}
