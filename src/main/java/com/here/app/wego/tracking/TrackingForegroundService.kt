package com.here.app.wego.tracking

import android.content.pm.ServiceInfo
import com.here.app.wego.MapDownloaderService

/**
 * Foreground service that keeps location tracking running; it shows the notification that
 * TrackingForegroundServicePlugin passes, as MapDownloaderService does for downloads.
 */
class TrackingForegroundService : MapDownloaderService() {
    /**
     * The plugin puts this action on its start intent.
     */
    override val startAction = START_FOREGROUND_ACTION
    override val notificationId = ONGOING_NOTIFICATION_ID
    /**
     * Declares this foreground service as location tracking.
     */
    override val serviceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION

    companion object {
        const val START_FOREGROUND_ACTION = "com.here.app.wego.tracking_service.action.startforeground"
        /**
         * Posting another notification under this ID replaces the tracking one.
         */
        const val ONGOING_NOTIFICATION_ID = 4
    }
}
