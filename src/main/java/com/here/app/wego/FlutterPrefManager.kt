/*
 * Reads and writes app settings as Context extensions over the SharedPreferences file
 * "FlutterSharedPreferences". Its keys carry the "flutter." prefix that the Flutter
 * shared_preferences plugin uses, so native code and Dart see the same values. Each getter looks
 * up one key with its own default. Each setter writes with apply(), which updates the in-memory
 * copy at once and saves to disk in the background. The OCM catalog entry is the only structured
 * value: it is stored as a JSON object string, and a non-JSON string is still read back as a bare
 * catalog HRN.
 */
package com.here.app.wego

import android.content.Context
import android.content.SharedPreferences
import com.here.app.wego.platformchannels.pigeons.OCMCatalogDev
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Name of the preferences file; every key below lives in it, so renaming it would hide all stored
 * settings from both sides.
 */
private const val FLUTTER_SHARED_PREFERENCES_KEY = "FlutterSharedPreferences"
private const val PREF_IS_FTU_COMPLETE_KEY = "flutter.is_ftu_complete"
private const val PREF_POLITICAL_VIEW_KEY = "flutter.political_view"
private const val PREF_PREFERRED_POLITICAL_VIEW_KEY = "flutter.preferred_political_view_value"
private const val PREF_ORIGIN_COUNTRY_KEY = "flutter.origin_country"
private const val PREF_IS_BUILD_EXPIRED_KEY = "flutter.is-build-expired"
private const val PREF_IS_OFFLINE_MODE_ON_KEY = "flutter.is_offline_mode_on"
private const val PREF_CAN_RUN_APP_AA_KEY = "flutter.can-run-app-android-auto-v1"
private const val PREF_ANDROID_AUTO_ENABLED_KEY = "flutter.android_auto_enabled"
private const val PREF_IS_LAST_USED_GUIDANCE_CAMERA_MODE_KEY =
    "flutter.is_last_used_guidance_camera_mode"
private const val PREF_OCM_CATALOG_CONFIG_KEY = "flutter.ocm_catalog_config"
private const val PREF_NEW_OFFLINE_SEARCH = "flutter.new_offline_search"
private const val PREF_ENGINE_BASE_URLS_KEY = "flutter.engine_base_urls"
private const val PREF_EXTERNAL_CLIENT = "flutter.thin_client_data"
private const val PREF_APP_KEY_ID_KEY = "flutter.app_key_id"
private const val PREF_APP_KEY_SECRET_KEY = "flutter.app_key_secret"
private const val PREF_PROJECT_HRN_KEY = "flutter.project_hrn"
private const val PREF_DISTANCE_SYSTEM_KEY = "flutter.distance_system"
private const val PREF_USE_SDCARD_KEY = "flutter.use_sdcard"

/**
 * Fetched anew on each access; Android caches SharedPreferences per file name, so repeated calls
 * return the same instance.
 */
private val Context.flutterPref: SharedPreferences
    get() = getSharedPreferences(FLUTTER_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)

/**
 * Defaults to false, so a fresh install reads as first-time use not yet completed.
 */
val Context.isFtuComplete: Boolean
    get() = flutterPref.getBoolean(PREF_IS_FTU_COMPLETE_KEY, false)

fun Context.setFtuComplete(isFtuComplete: Boolean) {
    flutterPref.edit().putBoolean(PREF_IS_FTU_COMPLETE_KEY, isFtuComplete).apply()
}

val Context.isOfflineModeOn: Boolean
    get() = flutterPref.getBoolean(PREF_IS_OFFLINE_MODE_ON_KEY, false)

fun Context.setOfflineModeOn(isOfflineModeOn: Boolean) {
    flutterPref.edit().putBoolean(PREF_IS_OFFLINE_MODE_ON_KEY, isOfflineModeOn).apply()
}

/**
 * Unlike most flags here, this defaults to true when the key was never written.
 */
val Context.canRunAppAa: Boolean
    get() = flutterPref.getBoolean(PREF_CAN_RUN_APP_AA_KEY, true)

val Context.androidAutoEnabled: Boolean
    get() = flutterPref.getBoolean(PREF_ANDROID_AUTO_ENABLED_KEY, true)

fun Context.setAndroidAutoEnabled(androidAutoEnabled: Boolean) {
    flutterPref.edit().putBoolean(PREF_ANDROID_AUTO_ENABLED_KEY, androidAutoEnabled).apply()
}

fun Context.setCanRunAppAa(canRunAppAa: Boolean) {
    flutterPref.edit().putBoolean(PREF_CAN_RUN_APP_AA_KEY, canRunAppAa).apply()
}

/**
 * Null until a value is stored.
 */
val Context.politicalView: String?
    get() = flutterPref.getString(PREF_POLITICAL_VIEW_KEY, null)

/**
 * Passing null removes the key, because putString with a null value behaves like remove.
 */
fun Context.setPoliticalView(value: String?) {
    flutterPref.edit().putString(PREF_POLITICAL_VIEW_KEY, value).apply()
}

val Context.preferredPoliticalView: String?
    get() = flutterPref.getString(PREF_PREFERRED_POLITICAL_VIEW_KEY, null)

fun Context.setPreferredPoliticalView(value: String?) {
    flutterPref.edit().putString(PREF_PREFERRED_POLITICAL_VIEW_KEY, value).apply()
}

val Context.preferredOriginCountry: String?
    get() = flutterPref.getString(PREF_ORIGIN_COUNTRY_KEY, null)

fun Context.setPreferredOriginCountry(value: String?) {
    flutterPref.edit().putString(PREF_ORIGIN_COUNTRY_KEY, value).apply()
}

val Context.isBuildExpired: Boolean
    get() = flutterPref.getBoolean(PREF_IS_BUILD_EXPIRED_KEY, false)

fun Context.setBuildExpired(value: Boolean) {
    flutterPref.edit().putBoolean(PREF_IS_BUILD_EXPIRED_KEY, value).apply()
}

/**
 * Defaults to true when unset.
 */
val Context.isLastUsedGuidanceCameraMode: Boolean
    get() = flutterPref.getBoolean(PREF_IS_LAST_USED_GUIDANCE_CAMERA_MODE_KEY, true)

/**
 * Example: stored {"catalogHRN":"abc","version":3} yields catalogHRN "abc" and version 3L; stored
 * plain text abc yields catalogHRN "abc" with no version argument; a missing or empty value yields
 * null.
 */
val Context.ocmCatalogConfig: OCMCatalogDev?
    @Throws(JSONException::class) get() {
        val string = flutterPref.getString(PREF_OCM_CATALOG_CONFIG_KEY, null)
        if (string.isNullOrEmpty()) {
            return null
        }
        if (string.isValidJson()) {
            val jsonObject = JSONObject(string)
            return OCMCatalogDev(
                catalogHRN = if (jsonObject.has("catalogHRN") && !jsonObject.isNull("catalogHRN")) {
                    jsonObject.getString("catalogHRN")
                } else {
                    null
                },
                version = if (jsonObject.has("version") && !jsonObject.isNull("version")) {
                    // Read as an Int and widened to Long, mirroring the setter, which narrows the
                    // Long with toInt() before writing.
                    jsonObject.getInt("version")
                } else {
                    null
                }?.toLong(),
            )
        }
        // Any non-empty value that fails isValidJson is taken as the catalog HRN itself, so a
        // plain-string entry stays readable.
        return OCMCatalogDev(catalogHRN = string)
    }

@Throws(JSONException::class)
fun Context.setOcmCatalogConfig(ocmCatalogDev: OCMCatalogDev?) {
    // A non-null config with both fields null is written as "{}", which the getter reads back as
    // an OCMCatalogDev with both fields null rather than as null.
    if (ocmCatalogDev != null) {
        val jsonObject = JSONObject()
        ocmCatalogDev.catalogHRN?.let { catalogHRN ->
            jsonObject.put("catalogHRN", catalogHRN)
        }
        ocmCatalogDev.version?.let { version ->
            jsonObject.put("version", version.toInt())
        }
        flutterPref.edit().putString(PREF_OCM_CATALOG_CONFIG_KEY, jsonObject.toString())
            .apply()
    } else {
        // A null config removes the key, so the getter then returns null.
        flutterPref.edit().putString(PREF_OCM_CATALOG_CONFIG_KEY, null).apply()
    }
}

val Context.engineBaseUrls: String?
    get() = flutterPref.getString(PREF_ENGINE_BASE_URLS_KEY, null)

fun Context.setEngineBaseUrls(value: String?) {
    flutterPref.edit().putString(PREF_ENGINE_BASE_URLS_KEY, value).apply()
}

/**
 * An unset key reads as an empty string; the elvis only satisfies getString's nullable return
 * type.
 */
val Context.thinClientData: String
    get() = flutterPref.getString(PREF_EXTERNAL_CLIENT, "") ?: ""

fun Context.setThinClientData(value: String) {
    flutterPref.edit().putString(PREF_EXTERNAL_CLIENT, value).apply()
}

val Context.appKeyId: String
    get() = flutterPref.getString(PREF_APP_KEY_ID_KEY, "") ?: ""

fun Context.setAppKeyId(value: String) {
    flutterPref.edit().putString(PREF_APP_KEY_ID_KEY, value).apply()
}

val Context.appKeySecret: String
    get() = flutterPref.getString(PREF_APP_KEY_SECRET_KEY, "") ?: ""

fun Context.setAppKeySecret(value: String) {
    flutterPref.edit().putString(PREF_APP_KEY_SECRET_KEY, value).apply()
}

/**
 * The default passed here is null, but the elvis still turns a missing key into an empty string,
 * the same as the other String getters.
 */
val Context.projectHrn: String
    get() = flutterPref.getString(PREF_PROJECT_HRN_KEY, null) ?: ""

fun Context.setProjectHrn(value: String) {
    flutterPref.edit().putString(PREF_PROJECT_HRN_KEY, value).apply()
}

val Context.distanceSystem: String
    get() = flutterPref.getString(PREF_DISTANCE_SYSTEM_KEY, "") ?: ""

fun Context.setDistanceSystem(value: String) {
    flutterPref.edit().putString(PREF_DISTANCE_SYSTEM_KEY, value).apply()
}

val Context.useSdCard: Boolean
    get() = flutterPref.getBoolean(PREF_USE_SDCARD_KEY, false)

fun Context.setUseSdCard(value: Boolean) {
    flutterPref.edit().putBoolean(PREF_USE_SDCARD_KEY, value).apply()
}

// Valid if the string parses as either a JSON object or a JSON array.
private fun String.isValidJson(): Boolean {
    // A string that parses as an object returns true without trying the array parse.
    try {
        JSONObject(this)
    } catch (e: JSONException) {
        // Reached only when object parsing fails: "[1,2]" passes here and returns true, while
        // "abc" fails both and returns false.
        try {
            JSONArray(this)
        } catch (e1: JSONException) {
            return false
        }
    }
    return true
}
