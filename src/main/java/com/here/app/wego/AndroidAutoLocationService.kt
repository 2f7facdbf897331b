/*
 * Runs a foreground service that keeps the app alive with an ongoing notification while Android
 * Auto is in use, declared as a location service on Android 10 and later. onStartCommand
 * dispatches on the intent action. The start action builds a notification channel and a
 * notification from the title and content extras, then calls startForeground. The stop action
 * removes the notification and stops the service. The companion flag isStarted is set only after
 * startForeground succeeds and is cleared in onDestroy, where the car app is also told to finish
 * if it is still running.
 */
package com.here.app.wego

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.here.app.wego.auto.plugin.AutoPermissionHandlerPlugin

class AndroidAutoLocationService : Service() {

    companion object {
        private const val TAG = "AndroidAutoLocationService"
        /**
         * Notification id passed to startForeground, so a later start reuses and replaces the same
         * notification.
         */
        var ONGOING_NOTIFICATION_ID = 3

        const val BUNDLE_KEY_TITLE = "title"
        const val BUNDLE_KEY_CONTENT = "content"

        const val START_FOREGROUND_ACTION = "com.here.app.wego.android_auto_location_service.action.startforeground"
        const val STOP_FOREGROUND_ACTION = "com.here.app.wego.android_auto_location_service.action.stopforeground"
        const val NOTIFICATION_CHANNEL_ID = "ANDROID_AUTO_LOCATION_CHANNEL"
        const val NOTIFICATION_CHANNEL_NAME = "Android Auto"

        /**
         * True only between a successful startForeground in onStartAction and onDestroy; it stays
         * false when the permission check returns early.
         */
        var isStarted = false
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy isAndroidAutoRunning: ${FlutterServicePlugin.isAndroidAutoRunning()}")
        isStarted = false

        // finish the Android Auto car app
        if (FlutterServicePlugin.isAndroidAutoRunning()) {
            // Sent through LocalBroadcastManager, so only receivers registered with it inside this
            // process see it.
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("finishcarapp"))
        }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            START_FOREGROUND_ACTION -> onStartAction(intent)
            STOP_FOREGROUND_ACTION -> {
                stopForeground(true)
                stopSelf()
            }
            // A null intent or null action only removes the notification; the service itself is
            // not stopped here.
            null -> stopForeground(true)
            else -> TODO()
        }
        // With START_NOT_STICKY, the system does not recreate the service after killing it until
        // another start command arrives.
        return START_NOT_STICKY
    }

    private fun onStartAction(intent: Intent) {
        Log.d(TAG, "onStartAction")
        // Tapping the notification opens the app's launcher activity; FLAG_IMMUTABLE stops the
        // pending intent from being altered by whoever fires it.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            applicationContext.packageManager.getLaunchIntentForPackage(applicationContext.packageName),
            PendingIntent.FLAG_IMMUTABLE
        )

        // Precondition: the start intent must carry extras, because the non-null assertion throws
        // when they are absent.
        val bundle = intent.extras!!
        val sdkVersion = Build.VERSION.SDK_INT

        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val notificationChannel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            NOTIFICATION_CHANNEL_NAME,
            importance
        )
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel that already exists with the same id does not add a duplicate, so
        // repeated starts are harmless here.
        notificationManager.createNotificationChannel(notificationChannel)
        val notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.app_icon_transparent_bg)
            .setContentTitle(bundle.getString(BUNDLE_KEY_TITLE))
            .setContentText(bundle.getString(BUNDLE_KEY_CONTENT))
            .setCategory(Notification.CATEGORY_SERVICE)
            .setContentIntent(pendingIntent)
            .setDefaults(Notification.DEFAULT_LIGHTS)
            .setVibrate(longArrayOf(-1L))
            .setOngoing(true)

        // Android 10 and later need the foreground service type given explicitly for location use.
        if (sdkVersion >= Build.VERSION_CODES.Q) {
            val autoPermissionHandlerPluginInstance = AutoPermissionHandlerPlugin.instance
            // On Android 10 and higher, starting with the location service type requires location permission
            if (autoPermissionHandlerPluginInstance == null || !autoPermissionHandlerPluginInstance.hasLocationPermissionForService()) {
                // Returns without entering the foreground, so isStarted keeps its previous value.
                return
            }
            this.startForeground(
                ONGOING_NOTIFICATION_ID,
                notificationBuilder.build(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION,
            )
        } else {
            this.startForeground(
                ONGOING_NOTIFICATION_ID,
                notificationBuilder.build()
            )
        }
        // Set only after either startForeground branch has run.
        isStarted = true
        Log.d(TAG, "AA LocationServiceStarted LISTENER NOTIFIED")
    }
}
