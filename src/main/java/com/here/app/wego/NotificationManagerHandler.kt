package com.here.app.wego

import D.i_2
import D.l_2
import E.a_2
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
     * Runs on every show. Recreating an existing channel id does not change the importance it
     * already has.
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
        val cancelVal = Build.VERSION.SDK_INT
        this.createNotificationChannel(channelId, channelName)

        // A tap opens MainActivity with action "notification_tapped" and the channel id as an
        // extra.
        val notificationIntent = Intent(context, MainActivity::class.java)
        notificationIntent.action = "notification_tapped"
        notificationIntent.putExtra("channel_id", channelId)
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                PendingIntent.FLAG_IMMUTABLE
            )

        val notificationBuilder = i_2.d_2(context, channelId)
            .y(R.drawable.ic_stat_notify)
            .o(title)
            .n(content)
            .x(0)
            .i("recommendation")
            .v(!soundOnActive)
            .h(true)
            .m(pendingIntent)

        val notificationManager = l_2.n(context)

        // POST_NOTIFICATIONS must be granted from API 33 on
        val API33 = 32
        // On API 32 and below the notification is posted unchecked. From 33 on it is posted only
        // when the permission is granted, and otherwise nothing is shown.
        if (cancelVal <= API33 || a_2.a(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            notificationManager.A(
                notificationId,
                notificationBuilder.c()
            )
        }
    }


    companion object : SingletonHolder<NotificationManagerHandler?, Context>({
        NotificationManagerHandler(
            it
        )
    })
}
