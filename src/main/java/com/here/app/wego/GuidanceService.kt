/*
 * Runs the guidance foreground service, driven by intent actions sent to onStartCommand. A start
 * action builds an ongoing notification from bundle extras (title, content, optional color,
 * subtext and "id#label" buttons), keeps a copy, and promotes the service to a location foreground
 * service. Stop actions and intents without an action remove it. Android Auto intents either post
 * a supplied notification under the same id or re-post the stored copy, but only while the shared
 * isServiceRunning flag says the start succeeded. Button taps come back to this service as intents
 * and are forwarded to GuidanceServicePlugin.
 */
package com.here.app.wego

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import java.util.concurrent.atomic.AtomicReference

class GuidanceService : Service() {
    /**
     * Set only by the start action and re-posted by recreateFirstNotification, which does nothing
     * while this is still null.
     */
    private var basicNotification: Notification? = null
    /**
     * Created in onCreate with the class's simple name, so it is null before onCreate, which is
     * why every call goes through ?.
     */
    private var foregroundServiceAmplitudeEventManager: ForegroundServiceAmplitudeEventManager? = null

    /**
     * Binding is not supported; callers reach the service only through startService intents.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        val tag = GuidanceService::class.java.simpleName
        foregroundServiceAmplitudeEventManager = ForegroundServiceAmplitudeEventManager(tag)
    }

    /**
     * Posts a notification supplied by Android Auto under ONGOING_NOTIFICATION_ID, so it replaces
     * the foreground notification instead of adding a second one. A null notification is ignored.
     * IllegalStateException and IllegalArgumentException from notify are logged and swallowed; any
     * other exception is rethrown.
     */
    private fun androidAutoGuidanceNotification(notification: Notification?) {
        if (notification == null) return
        try {
            val manager = getSystemService(NotificationManager::class.java)
            if (manager != null) {
                manager.notify(ONGOING_NOTIFICATION_ID, notification)
            }
        } catch (e: Exception) {
            if (e is IllegalStateException || e is IllegalArgumentException) {
                Log.e("EXCEPTION", "Exception during TBT notification: $e")
            } else {
                throw e
            }
        }
    }

    /**
     * Puts the notification built by the last start action back under the shared id, replacing
     * whatever Android Auto posted there.
     */
    private fun recreateFirstNotification() {
        if (basicNotification != null) {
            getSystemService(NotificationManager::class.java)
                ?.notify(ONGOING_NOTIFICATION_ID, basicNotification)
        }
    }

    /**
     * Each handled action ends by returning START_NOT_STICKY, so the system does not recreate the
     * service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, or one without an action, is treated like a stop: the notification is
        // removed and the running flag cleared.
        if (intent?.action == null) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            setServiceRunning(false)
            return START_NOT_STICKY
        }

        when (intent.action) {
            START_FOREGROUND_ACTION -> {
                // Tapping the notification body opens the app's launch activity; FLAG_IMMUTABLE
                // keeps that target intent fixed.
                @SuppressLint("UnspecifiedImmutableFlag")
                val clickIntent = PendingIntent.getActivity(
                    this,
                    0,
                    applicationContext.packageManager.getLaunchIntentForPackage(applicationContext.packageName),
                    PendingIntent.FLAG_IMMUTABLE
                )

                // The start action requires extras; a start intent without them throws here,
                // before anything is shown.
                val bundle = intent.extras!!
                // Creating a channel whose id already exists only updates it, so repeating this on
                // every start does not add channels.
                val channel = NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW
                )

                val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)

                val notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setContentTitle(bundle.getString(BUNDLE_KEY_TITLE))
                    .setContentText(bundle.getString(BUNDLE_KEY_CONTENT))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setContentIntent(clickIntent)
                    .setPriority(4)
                    .setVibrate(longArrayOf(-1))
                    .setOngoing(true)

                // Color is applied only when non-empty. Color.parseColor throws
                // IllegalArgumentException on a string it cannot parse, and this runs before the
                // try block below.
                if (!bundle.getString(BUNDLE_KEY_COLOR).isNullOrEmpty()) {
                    notificationBuilder.setColor(Color.parseColor(bundle.getString(BUNDLE_KEY_COLOR)))
                        .setColorized(true)
                }

                if (!bundle.getString(BUNDLE_KEY_SUBTEXT).isNullOrEmpty()) {
                    notificationBuilder.setSubText(bundle.getString(BUNDLE_KEY_SUBTEXT))
                }

                val actions = bundle.getStringArray(BUNDLE_KEY_ACTIONS)
                if (!actions.isNullOrEmpty()) {
                    // Each entry is split on '#': index 0 is the id and index 1 the label, e.g.
                    // "stop#Stop" gives id "stop" and label "Stop". An entry must contain '#', or
                    // it[1] throws; parts after a second '#' are ignored.
                    val actionsParams = bundle.getStringArray(BUNDLE_KEY_ACTIONS)!!.map { it!!.split('#') }
                    actionsParams.forEach {
                        val actionId = it[0]
                        val actionLabel = it[1]
                        // The tap intent targets this service, so a button press arrives back in
                        // onStartCommand as ACTION_TAP_ACTION carrying the id.
                        val actionIntent = Intent(this, GuidanceService::class.java).apply {
                            action = ACTION_TAP_ACTION
                            putExtra(BUNDLE_KEY_ACTION_ID, actionId)
                        }
                        // Each action needs its own request code, otherwise the previous action's intent is cancelled
                        @SuppressLint("UnspecifiedImmutableFlag")
                        val tapPendingIntent = PendingIntent.getService(
                            this, actionId.hashCode(), actionIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                        // Buttons get no icon; only the label is shown.
                        notificationBuilder.addAction(
                            NotificationCompat.Action.Builder(
                                null, actionLabel, tapPendingIntent
                            ).build()
                        )
                    }
                }
                // Kept for recreateFirstNotification; startForeground below gets a separate build
                // from the same builder.
                basicNotification = notificationBuilder.build()

                // Any failure from here on, including the permission check, is caught: the service
                // leaves the foreground, the flag is cleared and a Failed event is logged with the
                // exception.
                try {
                    foregroundServiceAmplitudeEventManager?.logForegroundServiceStartEvent(
                        ForegroundServiceAmplitudeEventType.Started
                    )

                    // Check location permission before starting foreground service
                    val permissionHandler = com.here.app.wego.auto.plugin.AutoPermissionHandlerPlugin.instance
                    // A missing permission handler is treated the same as a denied permission.
                    if (permissionHandler?.hasLocationPermissionForService() != true) {
                        throw WegoCustomException.PermissionError("Location permission not granted for foreground service")
                    }

                    // The location type has to be among the foreground service types the service
                    // is declared with; otherwise startForeground throws and control lands in the
                    // catch below.
                    startForeground(
                        ONGOING_NOTIFICATION_ID,
                        notificationBuilder.build(),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
                    )
                    // The flag is set only after startForeground returns, and it gates both
                    // Android Auto branches.
                    setServiceRunning(true)
                    foregroundServiceAmplitudeEventManager?.logForegroundServiceStartEvent(
                        ForegroundServiceAmplitudeEventType.Completed
                    )
                } catch (e: Exception) {
                    stopForeground(STOP_FOREGROUND_REMOVE)
                    setServiceRunning(false)
                    foregroundServiceAmplitudeEventManager?.logForegroundServiceStartEvent(
                        ForegroundServiceAmplitudeEventType.Failed,
                        e
                    )
                }
            }

            STOP_FOREGROUND_ACTION -> {
                stopForeground(STOP_FOREGROUND_REMOVE)
                setServiceRunning(false)
            }

            // Sent by a notification button. The id extra is required, and the tap is dropped if
            // no plugin instance is registered.
            ACTION_TAP_ACTION -> {
                val bundle = intent.extras!!
                val actionId = bundle.getString(BUNDLE_KEY_ACTION_ID)!!
                GuidanceServicePlugin.instance?.onActionTapped(actionId)
            }

            AA_DISCONNECTED_ACTION -> {
                // As for Android Auto updates, only while the foreground start has succeeded.
                if (isServiceRunning.get()) recreateFirstNotification()
            }

            // Android Auto updates are ignored until a start has succeeded, so they cannot post a
            // notification while the service is not in the foreground.
            AA_NOTIFICATION_ACTION -> {
                if (isServiceRunning.get()) {
                    try {
                        val notification =
                            intent.getParcelableExtra<Notification>(AA_NOTIFICATION_EXTRA_KEY)
                        androidAutoGuidanceNotification(notification)
                    } catch (e: IllegalStateException) {
                        // Only IllegalStateException from reading the parcelable is caught here;
                        // errors from notify are handled inside androidAutoGuidanceNotification.
                        Log.e(TAG, "Exception during creation of notification during Parcelable: $e")
                    }
                }
            }

            else -> TODO()
        }
        return START_NOT_STICKY
    }

    /**
     * Clears the shared flag so that later Android Auto intents are ignored once the service is
     * gone.
     */
    override fun onDestroy() {
        setServiceRunning(false)
        super.onDestroy()
    }

    companion object {
        const val TAG = "GuidanceService"
        const val START_FOREGROUND_ACTION = "com.here.app.wego.guidance_service.action.startforeground"
        const val STOP_FOREGROUND_ACTION = "com.here.app.wego.guidance_service.action.stopforeground"
        const val ACTION_TAP_ACTION = "com.here.app.wego.guidance_service.action.tapaction"
        const val AA_NOTIFICATION_ACTION = "com.here.app.wego.guidance_service.action.aanotification"
        const val AA_DISCONNECTED_ACTION = "com.here.app.wego.guidance_service.action.aadisconnected"

        const val NOTIFICATION_CHANNEL_ID = "GUIDANCE_CHANNEL"
        const val NOTIFICATION_CHANNEL_NAME = "Guidance"

        /**
         * Lives in the companion, so the flag is shared process-wide and is also cleared by
         * GuidanceServicePlugin.stopForegroundService. The atomic reference makes writes visible
         * across threads.
         */
        private val isServiceRunning = AtomicReference(false)
        fun setServiceRunning(running: Boolean) {
            isServiceRunning.set(running)
        }

        const val BUNDLE_KEY_ACTION_ID = "action_id"
        const val BUNDLE_KEY_TITLE = "title"
        const val BUNDLE_KEY_CONTENT = "content"
        const val BUNDLE_KEY_SUBTEXT = "subtext"
        const val BUNDLE_KEY_COLOR = "color"
        const val BUNDLE_KEY_ACTIONS = "actions"
        const val AA_NOTIFICATION_EXTRA_KEY = "aa_notification"
        /**
         * One id is used for the foreground notification and every later notify, so each post
         * replaces the same notification.
         */
        var ONGOING_NOTIFICATION_ID = 1
    }
}
