/*
 * Connects a Flutter app's notification requests to Android notifications. registerChannel builds
 * one plugin, makes it the handler on the main channel and stores it in activeInstance. Incoming
 * calls are read for their arguments and passed to NotificationManagerHandler. Taps are sent back
 * to Dart through a separate callback channel on the same messenger.
 */
package com.here.app.wego

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class NotificationHandlerPlugin private constructor(
    private val applicationContext: Context,
    private val messenger: BinaryMessenger,
) : MethodChannel.MethodCallHandler {
    companion object {
        /**
         * Holds the plugin most recently built by registerChannel and stays null until
         * registerChannel has run.
         */
        var activeInstance: NotificationHandlerPlugin? = null

        fun registerChannel(
            context: Context,
            messenger: BinaryMessenger,
        ) {
            val mainChannel =
                MethodChannel(
                    messenger,
                    "com.here.app.wego.notification/main"
                )
            // Storing the instance and attaching it as handler in one step means the object that
            // answers main-channel calls is the same one that later reports taps.
            activeInstance =
                NotificationHandlerPlugin(
                    applicationContext = context,
                    messenger = messenger,
                ).also {
                    mainChannel.setMethodCallHandler(it)
                }
        }

        const val INTENT_ACTION_NOTIFICATION_TAPPED = "notification_tapped"
        const val BUNDLE_KEY_ID = "id"
        const val BUNDLE_KEY_DISMISSIBLE = "dismissible"
        const val BUNDLE_KEY_CHANNEL_ID = "channel_id"
        const val BUNDLE_KEY_CHANNEL_NAME = "channel_name"
        const val BUNDLE_KEY_TITLE = "title"
        const val BUNDLE_KEY_MESSAGE = "message"
    }

    /**
     * Created at construction, so every instance has its own callback channel.
     */
    private val callbackChannel =
        MethodChannel(
            messenger,
            "com.here.app.wego.notification/callback"
        )

    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        when (call.method) {
            "showNotification" -> with(call) {
                // Missing arguments fall back to defaults: id 0, empty strings for the texts, and
                // true for dismissible.
                val id = argument<Int>(BUNDLE_KEY_ID) ?: 0
                val channelName = argument<String>(BUNDLE_KEY_CHANNEL_NAME) ?: ""
                val channelId = argument<String>(BUNDLE_KEY_CHANNEL_ID) ?: ""
                val title = argument<String>(BUNDLE_KEY_TITLE) ?: ""
                val message = argument<String>(BUNDLE_KEY_MESSAGE) ?: ""
                val dismissible =
                    argument<Boolean>(BUNDLE_KEY_DISMISSIBLE) ?: true
                NotificationManagerHandler.with(applicationContext)
                    .showNotification(
                        title = title,
                        content = message,
                        channelId = channelId,
                        channelName = channelName,
                        notificationId = id,
                        soundOnActive = dismissible,
                    )
            }

            "hideNotification" -> with(call) {
                val id = argument<Int>(BUNDLE_KEY_ID) ?: 0

                NotificationManagerHandler.with(applicationContext)
                    .hideNotification(id)
            }

            else -> {
                result.notImplemented()
                // Returning here keeps result.success from also running, so each call gets one
                // reply.
                return
            }
        }
        // Handled calls reply with their own method name, so hideNotification answers
        // "hideNotification".
        result.success(call.method)
    }

    fun onNotificationTapped(payload: String) {
        // The payload is sent unchanged as the argument of "onTap".
        callbackChannel.invokeMethod("onTap", payload)
    }
}
