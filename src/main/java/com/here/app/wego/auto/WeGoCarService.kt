/*
 * Android Auto car app service that sets up a Flutter engine for car execution and keeps a
 * location foreground service in step with the car session. onCreate reads the androidAutoEnabled
 * flag once; onCreateSession then hands out either a full WeGoCarSession or an EmptySession based
 * on that value, so onCreate must run first. Listener callbacks start the foreground service only
 * while the caller is RESUMED. If the permission check or startForeground fails, the service
 * leaves the foreground and logs a Failed event. onDestroy tells GuidanceService about the
 * disconnect when Android Auto is enabled and disposes the engine.
 */
package com.here.app.wego.auto

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.ServiceInfo
import android.util.Log

import androidx.car.app.CarAppService
import androidx.car.app.Session
import androidx.car.app.validation.HostValidator
import androidx.core.app.NotificationCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.here.app.wego.ExecutionType
import com.here.app.wego.ForegroundServiceAmplitudeEventManager
import com.here.app.wego.ForegroundServiceAmplitudeEventType
import com.here.app.wego.FlutterServicePlugin
import com.here.app.wego.GuidanceService
import com.here.app.wego.R
import com.here.app.wego.SDKCustomInitializer
import com.here.app.wego.WegoApplication
import com.here.app.wego.WegoCustomException
import com.here.app.wego.auto.plugin.AutoPermissionHandlerPlugin
import com.here.app.wego.androidAutoEnabled
import com.here.app.wego.platformchannels.handlers.PlatformsHandler

class WeGoCarService : CarAppService(), SessionEventListener, FlutterServiceListener {
    companion object {
        var hasPermissions = false
        private const val TAG = "WeGoCarService"
        const val START_FOREGROUND_ACTION = "com.here.app.wego.android_auto_location_service.action.startforeground"
        const val STOP_FOREGROUND_ACTION = "com.here.app.wego.android_auto_location_service.action.stopforeground"
        const val BUNDLE_KEY_TITLE = "title"
        const val BUNDLE_KEY_CONTENT = "content"
        var ONGOING_NOTIFICATION_ID = 3
        const val NOTIFICATION_CHANNEL_ID = "ANDROID_AUTO_LOCATION_CHANNEL"
        const val NOTIFICATION_CHANNEL_NAME = "Android Auto"
    }

    /**
     * Null until onCreate assigns it; every use goes through ?., so start events are simply not
     * logged before then.
     */
    private var foregroundServiceAmplitudeEventManager: ForegroundServiceAmplitudeEventManager? = null

    // Session instance associated with this Service lifecycle
    private var session: Session? = null

    // Android Auto profile related
    private var isAndroidAutoEnabled: Boolean = true
    /**
     * Fixed to ANDROID_AUTO. It configures the engine only when Android Auto is enabled, but
     * onDestroy always disposes with it.
     */
    private val executionType: ExecutionType = ExecutionType.ANDROID_AUTO

    /**
     * Builds an ongoing notification whose tap opens the app's launch intent, then promotes the
     * service to a location foreground service only if location permission is reported.
     */
    private fun onStartAction() {
        Log.d(TAG, "onStartAction")
        val notificationIntent = applicationContext.packageManager
            .getLaunchIntentForPackage(applicationContext.packageName)
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            notificationIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            NOTIFICATION_CHANNEL_NAME,
            NotificationManager.IMPORTANCE_DEFAULT,
        )
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Creating a channel whose ID already exists does not add a second one, so running this on
        // every start is harmless.
        manager.createNotificationChannel(channel)

        val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.location_permission_text_title))
            .setContentText(getString(R.string.foreground_service_location_tracking))
            .setCategory(Notification.CATEGORY_SERVICE)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVibrate(longArrayOf(-1))
            .setOngoing(true)

        try {
            foregroundServiceAmplitudeEventManager?.logForegroundServiceStartEvent(ForegroundServiceAmplitudeEventType.Started)
            // The == true comparison treats a missing plugin instance or a null answer as no
            // permission.
            if (AutoPermissionHandlerPlugin.instance?.hasLocationPermissionForService() == true) {
                Log.e(TAG, "onStartAction: startForeground1")
                startForeground(
                    ONGOING_NOTIFICATION_ID,
                    notification.build(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION,
                )
                foregroundServiceAmplitudeEventManager?.logForegroundServiceStartEvent(
                    ForegroundServiceAmplitudeEventType.Completed,
                )
                Log.d(TAG, "AA LocationServiceStarted LISTENER NOTIFIED")
            } else {
                // Thrown on purpose so the missing-permission case reaches the same catch as a
                // failing startForeground.
                throw WegoCustomException.PermissionError("Location permission not granted for foreground service")
            }
        } catch (ex: Exception) {
            // Removes any foreground state and notification first, then records Failed together
            // with the exception.
            stopAALocationService()
            foregroundServiceAmplitudeEventManager?.logForegroundServiceStartEvent(
                ForegroundServiceAmplitudeEventType.Failed,
                ex,
            )
        }
    }

    /**
     * Sends the aadisconnected action to GuidanceService through startService rather than stopping
     * it directly.
     */
    private fun stopGuidanceServiceFromAndroidAuto() {
        val serviceIntent = Intent(applicationContext, GuidanceService::class.java)
        serviceIntent.action = "com.here.app.wego.guidance_service.action.aadisconnected"
        applicationContext.startService(serviceIntent)
    }

    override fun createHostValidator(): HostValidator {
        // Debuggable builds accept any host; other builds accept only the hosts in the allowlist
        // array resource.
        return if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            HostValidator.ALLOW_ALL_HOSTS_VALIDATOR
        } else {
            HostValidator.Builder(applicationContext)
                .addAllowedHosts(R.array.hosts_allowlist_sample)
                .build()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Read once here; onCreateSession and onDestroy both depend on this cached value.
        isAndroidAutoEnabled = this.androidAutoEnabled
        foregroundServiceAmplitudeEventManager = ForegroundServiceAmplitudeEventManager(WeGoCarService::class.java.simpleName)
        val flutterEngine = FlutterServicePlugin.getFlutterEngine(this, "mainfromcar")

        FlutterServicePlugin.configurationEngine(
            flutterEngine,
            this,
            null,
            if (isAndroidAutoEnabled) executionType else null, // In empty session scenario, no need to bind Flutter Engine
        )
        SDKCustomInitializer.ensureInitialized(
            applicationContext,
            WegoApplication.sdkToken,
        )
        // The order matters: the created event is queued first, then the AA run check, then this
        // service registers for FlutterServiceListener callbacks.
        FlutterServicePlugin.callQueue.enqueue("onCreate", "created")
        FlutterServicePlugin.checkRunAppWithAA()
        FlutterServicePlugin.registerListener(this)

        val messenger = flutterEngine.dartExecutor.binaryMessenger

        // The handler is constructed against the engine's messenger, and the reference is not
        // kept.
        PlatformsHandler(this, messenger)
    }

    override fun onCreateSession(): Session {
        // Open either WeGo Session or Empty session depending on whether Android Auto is enabled
        session = if (isAndroidAutoEnabled) WeGoCarSession(this) else EmptySession()
        // When the session is destroyed, the foreground service is dropped and its notification
        // removed.
        session?.lifecycle?.addObserver(
            object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    // @TODO: check if nessasary here.
                    stopForeground(STOP_FOREGROUND_REMOVE)
                }
            },
        )
        // Cannot be null here, because the line above always assigns a session.
        return session!!
    }

    override fun onDestroy() {
        Log.d(TAG, "WeGoCarService - onDestroy")
        // Sending disconnect android auto event is only required when Android Auto is enabled
        if (isAndroidAutoEnabled) stopGuidanceServiceFromAndroidAuto()
        FlutterServicePlugin.disposeFlutterEngine(executionType)
        super.onDestroy()
    }

    override fun startAALocationService(currentState: Lifecycle.State) {
        // Foreground service runs only when Android Auto is in Resume state
        if (!currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            Log.d(TAG, "AndroidAutoLocationService cannot start from background")
            return
        }
        onStartAction()
    }

    override fun stopAALocationService() {
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    override fun stopAndroidAuto() {
        // Does nothing if no session has been created yet.
        session?.carContext?.finishCarApp()
    }
}
