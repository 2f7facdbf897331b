/*
 * Exposes battery-restriction handling to the Flutter side over a method channel: registerChannel
 * binds one plugin instance that holds the given context to a fixed channel name, and onMethodCall
 * dispatches on each incoming method name. Posting the notification happens here. The restriction
 * check and the choice of settings screen are delegated to BatteryRestrictionsUtils. Its companion
 * functions are called without a context, so they use WegoApplication.applicationContext() rather
 * than the context held here.
 */
package com.here.app.wego.battery

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.here.app.wego.R
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class BatteryRestrictionsPlugin private constructor(private val applicationContext: Context) :
    MethodChannel.MethodCallHandler {


    companion object {
        /**
         * Fixed id passed to notify, so each showNotification call replaces the earlier battery
         * notification instead of stacking a new one.
         */
        val NOTIFICATION_ID = 987373337
        const val NOTIFICATION_CHANNEL_ID = "BATTERY_CHANNEL"
        const val NOTIFICATION_CHANNEL_NAME = "Battery restrictions"
        
        /**
         * Call this once the messenger exists; calling it again for the same channel name replaces
         * the handler with a fresh plugin instance.
         */
        fun registerChannel(context: Context, messenger: BinaryMessenger) {
            val channel = MethodChannel(
                    messenger,
                    "com.here.app.wego.battery_restrictions_plugin/main"
            )
            val batteryRestrictionsPlugin =
                BatteryRestrictionsPlugin(context)
            channel.setMethodCallHandler(batteryRestrictionsPlugin)
        }
    }

    private fun showBatteryRestrictionsNotification() {
        val notificationManager = NotificationManagerCompat.from(applicationContext)
        // Re-creating a channel with an existing id does not duplicate it, so the channel is
        // created on every show instead of once at startup.
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH
        )
        notificationManager.createNotificationChannel(channel)

        val builder = NotificationCompat.Builder(
                applicationContext,
                NOTIFICATION_CHANNEL_ID
        )
        builder
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(applicationContext.getString(R.string.battery_notification_title))
                .setContentText(applicationContext.getString(R.string.battery_notification_description))
                .setCategory(NotificationCompat.CATEGORY_ERROR)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(BatteryRestrictionsUtils.createBatteryRestrictionsIntent(applicationContext))
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setStyle(NotificationCompat.BigTextStyle())
        val notification = builder.build()

        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    /**
     * Replies exactly once per call: success(null) after the two side-effect methods, a Boolean
     * for the check, and notImplemented for any other name, which the caller receives as a
     * missing-implementation error.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "showNotification" -> {
                showBatteryRestrictionsNotification()
                result.success(null)
            }
            "shouldDisableBatteryRestrictions" -> {
                // True only when the vendor power-keeper screen resolves and the app is still
                // subject to battery optimization.
                result.success(BatteryRestrictionsUtils.shouldDisableBatteryRestrictions())
            }
            "openSettings" -> {
                BatteryRestrictionsUtils.startBatteryRestrictionsIntent()
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }
}
