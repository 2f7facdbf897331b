/*
 * Answers preference and route-status queries through a MethodChannelHandler built from the
 * Flutter BinaryMessenger. Each method passes three things to the handler: a method name, the
 * caller's callback, and a lambda that converts the raw reply into the callback's type. The lambda
 * converts by casting, by indexing an enum by ordinal, or by mapping names through valueOf. Only
 * the combined violated-and-blocked query keeps state: a per-trip result map that is checked
 * before any handler call and filled when a reply is converted.
 */
package com.here.app.wego.auto.feature.preferences.repository

import com.here.app.wego.auto.feature.navigation.data.GuidanceCameraMode
import com.here.app.wego.auto.feature.navigation.screen.AudioMode
import com.here.app.wego.auto.feature.route.data.TripResult
import com.here.app.wego.auto.feature.settings.screen.routepreferences.RoadFeatureType
import com.here.app.wego.auto.methodchannels.MethodChannelHandler

import io.flutter.plugin.common.BinaryMessenger

class ExternalPreferencesRepository(messenger: BinaryMessenger) : PreferencesRepository   {
    private val methodChannelHandler = MethodChannelHandler(messenger)

    // Cached route status, keyed by the trip's origin and destination
    private val tripDataToActiveRouteStatus = HashMap<String,ActiveRouteStatusValues>()
    override fun checkIfOfflineRouteIsPossible(callback : (Boolean) -> Unit)
    {
        // The reply must be a Boolean; any other type makes the cast throw ClassCastException
        // inside the conversion lambda.
        methodChannelHandler.execute(METHOD_CHECK_IF_OFFLINE_ROUTE_IS_POSSIBLE,callback) { it as Boolean}
    }

    override fun isOfflineModeOn(callback : (Boolean) -> Unit)
    {
        methodChannelHandler.execute(METHOD_IS_OFFLINE_MODE_ON,callback) { it as Boolean}
    }

    override fun getMarkerTheme(callback : (String) -> Unit)
    {
        methodChannelHandler.execute(METHOD_GET_MARKER_THEME,callback) { it as String}
    }

    override fun areVoiceCommandsEnabled(callback : (Boolean) -> Unit)
    {
        methodChannelHandler.execute(METHOD_ARE_VOICE_COMMANDS_ENABLED,callback) { it as Boolean}
    }

    override fun isVoiceGuidanceMuted(callback: (Boolean) -> Unit) {
        methodChannelHandler.execute(METHOD_IS_VOICE_GUIDANCE_MUTED,callback) { it as Boolean}
    }

    override fun getAudioMode(callback: (AudioMode) -> Unit){
        methodChannelHandler.execute(METHOD_GET_AUDIO_MODE, callback){
            // The reply is an ordinal: 0 maps to the first declared AudioMode and 1 to the second,
            // while an Int outside the enum's range throws ArrayIndexOutOfBoundsException.
            AudioMode.values()[it as Int]
        }
    }

    override fun getGuidanceCameraMode(callback: (GuidanceCameraMode) -> Unit){
        methodChannelHandler.execute(METHOD_GET_GUIDANCE_CAMERA_MODE, callback){
            // This uses the same ordinal lookup as getAudioMode, so reordering the
            // GuidanceCameraMode constants changes which mode a given reply selects.
            GuidanceCameraMode.values()[it as Int]
        }
    }

    override fun isSatelliteOn(callback: (Boolean) -> Unit) {
        methodChannelHandler.execute(METHOD_IS_SATELLITE_ON,callback){ it as Boolean}
    }

    override fun isSpeedAlertOn(callback: (Boolean) -> Unit) {
        methodChannelHandler.execute(METHOD_IS_SPEED_ALERT_ON ,callback){ it as Boolean}
    }

    override fun allowedOnHighwaysEnabled(callback: (Boolean?) -> Unit)
    {
        // The extra lambda ignores its three arguments and answers null, and the cast to Boolean?
        // lets a null reply through, so callers must handle null as well as true and false.
        methodChannelHandler.execute(METHOD_IS_ALLOWED_ON_HIGHWAYS, callback, { _, _, _ -> callback(null) }){ it as Boolean? }
    }

    override fun fetchSettings(callback: (Map<String, Boolean?>) -> Unit)
    {
        methodChannelHandler.execute(METHOD_FETCH_SETTINGS, callback) {
            // The cast is unchecked, so the entries are not verified here and a non-Boolean value
            // fails only when a caller reads it.
            @Suppress("UNCHECKED_CAST")
            (it as Map<String, Boolean?>)
        }
    }

    override fun isAnyOfflineMapInstalled(callback: (Boolean) -> Unit) {
        methodChannelHandler.execute(METHOD_IS_ANY_OFFLINE_MAP_INSTALLED,callback){ it as Boolean }
    }

    override fun getRoadFeatures(callback: (List<RoadFeatureType>) -> Unit) {
        methodChannelHandler.execute(METHOD_GET_ROAD_FEATURES,callback){
            @Suppress("UNCHECKED_CAST")
            (it as List<String>).map {
                // valueOf needs the exact constant name, so an unknown or differently cased string
                // throws IllegalArgumentException.
                RoadFeatureType.valueOf(it)
            }
        }
    }

    override fun areActiveRoutesPreferencesViolatedAndBlocked(
        tripResult: TripResult,
        callback: (ActiveRouteStatusValues) -> Unit
    ) {

        // The lookup key is tripResult.from followed directly by tripResult.to.
        val cacheStatus = tripDataToActiveRouteStatus[tripResult.from + tripResult.to]
        if(cacheStatus != null)
        {
            // A cache hit answers the callback at once and makes no handler call.
            callback.invoke(cacheStatus)
        }
        else {
            methodChannelHandler.execute(
                METHOD_ARE_ACTIVE_ROUTES_PREFERENCES_VIOLATED_AND_BLOCKED,
                callback
            ) {
                @Suppress("UNCHECKED_CAST")
                val map = it as Map<String, Boolean>
                val value =
                    ActiveRouteStatusValues(
                        map.getOrDefault(PREFERENCES_VIOLATED, false),
                        map.getOrDefault(ROUTES_BLOCKED, false)
                    )
                // The result is cached only once a reply is converted, so a request for the same
                // trip made before that point still goes through the handler.
                tripDataToActiveRouteStatus[tripResult.from + tripResult.to] = value
                value
            }
        }

    }

    override fun areActiveRoutesPreferencesViolated(callback: (Boolean) -> Unit) {
        // Unlike the combined query, this method and areActiveRoutesBlocked ask the handler on
        // every call and use no cache.
        methodChannelHandler.execute(METHOD_ARE_ACTIVE_ROUTES_PREFERENCES_VIOLATED, callback){
            it as Boolean
        }
    }

    override fun areActiveRoutesBlocked(callback: (Boolean) -> Unit) {
        methodChannelHandler.execute(METHOD_ARE_ACTIVE_ROUTES_BLOCKED,callback){
            it as Boolean
        }
    }
}

/**
 * These are the method names passed to the handler; each is used by exactly one method of the
 * class.
 */
private const val METHOD_CHECK_IF_OFFLINE_ROUTE_IS_POSSIBLE = "checkIfOfflineRouteIsPossible"
private const val METHOD_IS_OFFLINE_MODE_ON = "isOfflineModeOn"
private const val METHOD_GET_MARKER_THEME = "getMarkerTheme"
private const val METHOD_ARE_VOICE_COMMANDS_ENABLED = "areVoiceCommandsEnabled"
private const val METHOD_IS_VOICE_GUIDANCE_MUTED = "isVoiceGuidanceMuted"
private const val METHOD_IS_ALLOWED_ON_HIGHWAYS = "isAllowedOnHighway"
private const val METHOD_IS_ANY_OFFLINE_MAP_INSTALLED = "isAnyOfflineMapInstalled"
private const val METHOD_ARE_ACTIVE_ROUTES_PREFERENCES_VIOLATED_AND_BLOCKED = "ActiveRoutesPreferencesViolatedAndBlocked"
private const val METHOD_IS_SATELLITE_ON = "isSatelliteOn"
private const val METHOD_IS_SPEED_ALERT_ON = "isSpeedAlertOn"
private const val METHOD_FETCH_SETTINGS = "fetchSettings"
private const val METHOD_GET_ROAD_FEATURES = "getRoadFeatures"


private const val METHOD_GET_GUIDANCE_CAMERA_MODE = "getGuidanceCameraMode"
private const val METHOD_GET_AUDIO_MODE = "getAudioMode"
private const val METHOD_ARE_ACTIVE_ROUTES_PREFERENCES_VIOLATED = "areActiveRoutesPreferencesViolated"
private const val METHOD_ARE_ACTIVE_ROUTES_BLOCKED = "areActiveRoutesBlocked"

/**
 * These keys are read from the map reply of the combined route-status query.
 */
private const val PREFERENCES_VIOLATED = "preferencesViolated"
private const val ROUTES_BLOCKED = "routesBlocked"
