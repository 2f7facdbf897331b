/*
 * Enters the foreground only for an intent carrying startAction, and builds its notification from
 * that intent's extras. Absent title or content extras leave the notification without them.
 * Subclasses can override the action, notification id and service type to run as a separate
 * foreground service with the same notification handling.
 */
package com.here.app.wego

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat

/**
 * Foreground service that keeps the app running while maps download. It shows the notification
 * that MapDownloaderServicePlugin passes in its start intent (channel, title, content, subtext,
 * color), and leaves the foreground when it is stopped.
 */
open class MapDownloaderService : Service() {
    /**
     * Open so that a subclass can use its own action, notification id and foreground type.
     */
    protected open val startAction = START_FOREGROUND_ACTION
    protected open val notificationId = ONGOING_NOTIFICATION_ID
    protected open val serviceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any other intent, or a null one, leaves the service as it is.
        if (intent?.action == startAction) {
            val channelId = intent.getStringExtra(BUNDLE_KEY_CHANNEL) ?: DEFAULT_CHANNEL_ID
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW)
            )
            val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(intent.getStringExtra(BUNDLE_KEY_TITLE))
                .setContentText(intent.getStringExtra(BUNDLE_KEY_CONTENT))
                .setOngoing(true)
            val color = intent.getStringExtra(BUNDLE_KEY_COLOR)
            // An absent or empty color keeps the default, uncolorized notification.
            if (!color.isNullOrEmpty()) {
                notificationBuilder.setColor(Color.parseColor(color)).setColorized(true)
            }
            val subText = intent.getStringExtra(BUNDLE_KEY_SUBTEXT)
            if (!subText.isNullOrEmpty()) {
                notificationBuilder.setSubText(subText)
            }
            ServiceCompat.startForeground(this, notificationId, notificationBuilder.build(), serviceType)
        }
        // Not recreated by the system after being killed; a new start intent is needed.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // STOP_FOREGROUND_REMOVE also takes the notification away.
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    companion object {
        const val START_FOREGROUND_ACTION = "com.here.app.wego.map_download_service.action.startforeground"
        const val DEFAULT_CHANNEL_ID = "MAP_DOWNLOAD_CHANNEL"
        const val ONGOING_NOTIFICATION_ID = 2

        const val BUNDLE_KEY_CHANNEL = "channel"
        const val BUNDLE_KEY_TITLE = "title"
        const val BUNDLE_KEY_CONTENT = "content"
        const val BUNDLE_KEY_SUBTEXT = "subtext"
        const val BUNDLE_KEY_COLOR = "color"
    }
}
