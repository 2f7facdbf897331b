/*
 * Declares how car screens read the phone app's preferences. Every query is asynchronous: it
 * returns nothing and hands its answer to the callback, so callers must continue their work inside
 * that callback. Only allowedOnHighwaysEnabled and fetchSettings can deliver null values, and
 * callers must handle them.
 */
package com.here.app.wego.auto.feature.preferences.repository

import com.here.app.wego.auto.feature.navigation.data.GuidanceCameraMode
import com.here.app.wego.auto.feature.navigation.screen.AudioMode
import com.here.app.wego.auto.feature.route.data.TripResult
import com.here.app.wego.auto.feature.settings.screen.routepreferences.RoadFeatureType

/**
 * The user's preferences and settings as the phone app holds them; results arrive through the
 * callback.
 */
interface PreferencesRepository {
    fun checkIfOfflineRouteIsPossible(callback: (Boolean) -> Unit)

    fun isOfflineModeOn(callback: (Boolean) -> Unit)

    fun getMarkerTheme(callback: (String) -> Unit)

    fun areVoiceCommandsEnabled(callback: (Boolean) -> Unit)

    fun isVoiceGuidanceMuted(callback: (Boolean) -> Unit)

    fun getAudioMode(callback: (AudioMode) -> Unit)

    fun getGuidanceCameraMode(callback: (GuidanceCameraMode) -> Unit)

    fun isSatelliteOn(callback: (Boolean) -> Unit)

    fun isSpeedAlertOn(callback: (Boolean) -> Unit)

    fun allowedOnHighwaysEnabled(callback: (Boolean?) -> Unit)

    /**
     * Values in this map may be null, so callers must treat a null entry separately from false.
     */
    fun fetchSettings(callback: (Map<String, Boolean?>) -> Unit)

    fun isAnyOfflineMapInstalled(callback: (Boolean) -> Unit)

    fun getRoadFeatures(callback: (List<RoadFeatureType>) -> Unit)

    /**
     * This is the only query that takes input: the TripResult whose active routes are checked.
     */
    fun areActiveRoutesPreferencesViolatedAndBlocked(
        tripResult: TripResult,
        callback: (ActiveRouteStatusValues) -> Unit
    )

    fun areActiveRoutesPreferencesViolated(callback: (Boolean) -> Unit)

    fun areActiveRoutesBlocked(callback: (Boolean) -> Unit)
}
