/*
 * Reports analytics events for one attempt to start a foreground service, identified by the
 * service name passed to the constructor. Each call builds a property map from both background
 * flags, the service name and the milliseconds elapsed since this manager was created. It then
 * logs the started, completed or failed event through the analytics plugin, if that plugin has an
 * instance.
 */
package com.here.app.wego

import android.util.Log

import com.here.app.wego.auto.WeGoCarSession
import com.here.app.wego.auto.common.AmplitudeEvent
import com.here.app.wego.auto.common.AmplitudeProperty
import com.here.app.wego.auto.plugin.AnalyticsPlugin

class ForegroundServiceAmplitudeEventManager(private val serviceName: String) {
    private val TAG: String = ForegroundServiceAmplitudeEventManager::class.java.simpleName
    /**
     * Captured once at construction, so DURATION_GAP measures the time since this manager was
     * created, not since the previous event; an event logged 350 ms after construction reports
     * "350".
     */
    private val initialTimestamp = System.currentTimeMillis()
    fun logForegroundServiceStartEvent(
        eventType: ForegroundServiceAmplitudeEventType,
        exception: Exception? = null,
    ) {
        val properties = mutableMapOf<String, String>()
        properties[AmplitudeProperty.IS_PHONE_APP_IN_BACKGROUND.propertyName] =
            WegoApplication.isPhoneAppInBackground.toString()
        properties[AmplitudeProperty.IS_AA_APP_IN_BACKGROUND.propertyName] =
            WeGoCarSession.isAaAppInBackground.toString()
        properties[AmplitudeProperty.SERVICE_NAME.propertyName] = serviceName
        properties[AmplitudeProperty.DURATION_GAP.propertyName] =
            (System.currentTimeMillis() - initialTimestamp).toString()
        // A Failed event is logged only when an exception is given; a Failed call with a null
        // exception matches no branch and sends nothing.
        if (eventType == ForegroundServiceAmplitudeEventType.Failed && exception != null) {
            Log.d(TAG, "$serviceName startForegroundService failed: ${exception.message}")
            properties[AmplitudeProperty.EXCEPTION.propertyName] = exception.toString()
            AnalyticsPlugin.instance
                ?.logAnalyticsEventWithProperties(
                    AmplitudeEvent.START_FOREGROUND_SERVICE_FAILED,
                    properties
                )
        } else if (eventType == ForegroundServiceAmplitudeEventType.Started) {
            Log.d(TAG, "$serviceName startForegroundService started")
            AnalyticsPlugin.instance
                ?.logAnalyticsEventWithProperties(
                    AmplitudeEvent.START_FOREGROUND_SERVICE_STARTED,
                    properties
                )
        } else if (eventType == ForegroundServiceAmplitudeEventType.Completed) {
            Log.d(TAG, "$serviceName startForegroundService completed")
            AnalyticsPlugin.instance
                ?.logAnalyticsEventWithProperties(
                    AmplitudeEvent.START_FOREGROUND_SERVICE_COMPLETED,
                    properties
                )
        }
    }
}
