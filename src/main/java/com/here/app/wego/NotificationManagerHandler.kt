/*
 * Builds and posts notifications that open MainActivity when tapped, and can cancel them by id.
 * showNotification registers the channel, builds a PendingIntent keyed by the notification id,
 * sets up the notification and then posts it, but from API 33 only when POST_NOTIFICATIONS has
 * been granted. A single shared instance is built from a Context through the companion
 * SingletonHolder.
 */
package com.here.app.wego

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

class NotificationManagerHandler(private val context: Context) {
    /**
     * Runs on every showNotification. For an id that already exists, Android doesn't raise the
     * importance again, so the first creation fixes it.
     */
    private fun createNotificationChannel(channelId: String, channelName: String) {
        val importance =
            NotificationManager.IMPORTANCE_MAX
        val channel = NotificationChannel(channelId, channelName, importance)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    fun hideNotification(notificationId: Int) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationId)
    }

    fun showNotification(
        title: String,
        content: String,
        channelId: String,
        channelName: String,
        notificationId: Int,
        soundOnActive: Boolean
    ) {
        val sdkVersion = Build.VERSION.SDK_INT
        this.createNotificationChannel(channelId, channelName)

        val notificationIntent = Intent(context, MainActivity::class.java)
        notificationIntent.action = "notification_tapped"
        notificationIntent.putExtra("channel_id", channelId)
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(
                context,
                notificationId,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_stat_notify)
            .setContentTitle(title)
            .setContentText(content)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory("recommendation")
            .setOngoing(!soundOnActive)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        val notificationManager = NotificationManagerCompat.from(context)

        // POST_NOTIFICATIONS must be granted from API 33 on
        // On API 32 and below the notification is posted unchecked. From 33 on it is posted only
        // when the permission is granted, and otherwise nothing is shown.
        if (sdkVersion <= Build.VERSION_CODES.S_V2 || ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            notificationManager.notify(
                notificationId,
                notificationBuilder.build()
            )
        }
    }


    /**
     * The factory receives the Context handed to the holder and builds the handler from it.
     */
    companion object : SingletonHolder<NotificationManagerHandler, Context>({
        NotificationManagerHandler(
            it
        )
    })
}
