/*
 * Builds the shared HERE SDK native engine once per process from settings read off the context:
 * credentials with fallback to SDKKeys, political view, cache and storage paths, catalogs, offline
 * mode and custom engine URLs. After creation it may also start a thin-client remote connection.
 * When engine creation throws, the error is stored in the "Log" preferences and the process is
 * restarted, up to MaxRetryCount times in a row. A later successful start reports the stored error
 * to analytics, clears it and resets the retry counter. ensureInitialized skips repeat work
 * through a flag that only dispose clears, and canDispose checks a token against the one passed
 * most recently.
 */
package com.here.app.wego

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.here.app.wego.auto.common.AmplitudeEvent
import com.here.app.wego.auto.common.AmplitudeProperty
import com.here.app.wego.auto.plugin.AnalyticsPlugin
import com.here.app.wego.helpers.defaultConfig
import com.here.app.wego.helpers.japanCatalog
import com.here.app.wego.sdcard.SDCardUtils
import com.here.sdk.core.engine.AuthenticationMode
import com.here.sdk.core.engine.CatalogConfiguration
import com.here.sdk.core.engine.EngineBaseURL
import com.here.sdk.core.engine.EngineOptions
import com.here.sdk.core.engine.LayerConfiguration
import com.here.sdk.core.engine.LogControl
import com.here.sdk.core.engine.LogLevel
import com.here.sdk.core.engine.MapStorageMethod
import com.here.sdk.core.engine.SDKNativeEngine
import com.here.sdk.core.engine.SDKOptions
import com.here.sdk.core.errors.InstantiationErrorException
import com.here.sdk.engine.InitProvider
import com.here.sdk.location.LocationEngine
import com.here.sdk.maploader.remote.connection.ExternalMapDataSourceClient
import com.jakewharton.processphoenix.ProcessPhoenix
import org.json.JSONObject

object SDKCustomInitializer {
    /**
     * Preferences file and keys shared by the error-record and retry helpers; the error code and
     * message are written together and read back on the next successful start.
     */
    private const val PrefName = "Log"
    private const val KeyCode = "code"
    private const val KeyMessage = "message"
    /**
     * Last token passed to ensureInitialized; it is stored even when initialization is skipped, so
     * canDispose compares against the most recent caller.
     */
    private var sdkToken: String = ""

    /**
     * Count of consecutive restarts already attempted; with MaxRetryCount at 1 a failure restarts
     * the process once, and a second failure before any successful start rethrows.
     */
    private const val KeyRetry = "count"
    private const val MaxRetryCount: Int = 1

    /**
     * One client instance reused for every remote connection set up after engine creation.
     */
    private val client = ExternalMapDataSourceClient()

    /**
     * Process-wide guard checked by ensureInitialized; it is set there and reset only by dispose.
     */
    private var isSDKInitialized = false

    /**
     * When no shared instance exists the dispose call is skipped; resetting the guard lets the
     * next ensureInitialized build a fresh engine.
     */
    fun dispose() {
        SDKNativeEngine.getSharedInstance()?.dispose()
        SDKNativeEngine.setSharedInstance(null)
        isSDKInitialized = false
    }

    /**
     * True only when token equals the one stored by the latest ensureInitialized call, so a caller
     * can check it was the last to initialize before calling dispose.
     */
    fun canDispose(token: String): Boolean {
        return sdkToken == token
    }

    fun ensureInitialized(context: Context, token: String) {
        sdkToken = token
        // InitProvider.initialize runs on every call, including the ones the guard below returns
        // from early.
        InitProvider.initialize(context)
        if (isSDKInitialized) {
            Log.d("SDK INIT", "already initialized, skipping!")
            return
        }
        // The flag is set before any of the work below, so later calls return early from this
        // point on.
        isSDKInitialized = true

        // Credentials from the context take precedence; an empty value falls back to the SDKKeys
        // entry, which is itself an empty string when decryption returns null.
        var appKeyId: String = context.appKeyId
        if (appKeyId.isEmpty()) appKeyId = SDKKeys.Key.decrypted()
        var appKeySecret: String = context.appKeySecret
        if (appKeySecret.isEmpty()) appKeySecret = SDKKeys.Secret.decrypted()

        val politicalView = PoliticalViewUtils.ensurePoliticalView(context)
        val cachePath = context.cacheDir.path
        val persistentPath = context.filesDir.path
        // The folder keyed by the credential id is migrated before the engine exists, with
        // conflict resolution off for the internal cache and files paths.
        MapFolderMigration.migrateKeyFolderIfNeeded(
            currentFolder = appKeyId,
            cacheFolder = cachePath,
            persistentPath = persistentPath,
            resolveConflict = false
        )

        val authMode = AuthenticationMode.withKeySecret(appKeyId, appKeySecret)
        val sdkOptions = SDKOptions(authMode)

        // Offline global search is a build-time opt-in, while the truck layer below is added on
        // every run.
        if (BuildConfig.NEW_OFFLINE_SEARCH_ENABLED) {
            sdkOptions.layerConfiguration.enabledFeatures.add(LayerConfiguration.Feature.OFFLINE_SEARCH_GLOBAL)
            Log.d("SDK INIT", "OFFLINE_SEARCH_GLOBAL is added in LayerConfiguration in SDKOptions")
        }

        sdkOptions.layerConfiguration.enabledFeatures.add(LayerConfiguration.Feature.TRUCK)
        Log.d("SDK INIT", "TRUCK is added in LayerConfiguration in SDKOptions")

        sdkOptions.cachePath = cachePath

        // The scope is set only when a project HRN is configured; an empty value leaves the SDK
        // default in place.
        val hrn = context.projectHrn
        if (hrn.isNotEmpty()) {
            sdkOptions.scope = hrn
            Log.d("SDK INIT", "scope set to $hrn in SDK options")
        }

        // The default catalog is always first; the Japan catalog is appended only when
        // japanCatalog returns non-null, so the list holds one or two entries.
        val catalogs = ArrayList<CatalogConfiguration>()
        catalogs.add(defaultConfig(context))
        japanCatalog(context)?.let(catalogs::add)
        Log.d("SDK INIT", "Catalogs: ${catalogs.map { it.catalog.id.hrn }}")
        Log.d("SDK INIT", "Catalogs versions: ${catalogs.map { it.catalog.id.version }}")

        sdkOptions.catalogConfigurations = catalogs

        sdkOptions.politicalView = politicalView

        if (BuildConfig.MAP_STORAGE_METHOD_AUTO_FEATURE_ENABLED) {
            sdkOptions.storageMethod = MapStorageMethod.AUTO
            Log.d("SDK INIT", "storageMethod set to ${sdkOptions.storageMethod} in SDK options")
        }
        // With SD-card use on and a path found, the key folder there is migrated with conflict
        // resolution on before persistent storage points to it; a null path keeps the default
        // storage location.
        if (context.useSdCard) {
            val sdCardPath = SDCardUtils.getSDCardPath(context)
            if (sdCardPath != null) {
                Log.d("SDK INIT", "Setting the persistentMapStoragePath to sdcard ($sdCardPath)")
                MapFolderMigration.migrateKeyFolderIfNeeded(
                    currentFolder = appKeyId,
                    cacheFolder = null,
                    persistentPath = sdCardPath.toString(),
                    resolveConflict = true
                )
                sdkOptions.persistentMapStoragePath = sdCardPath.toString()
            }
        }

        sdkOptions.offlineMode = context.isOfflineModeOn
        Log.d("SDK INIT", "Offline mode set to ${sdkOptions.offlineMode} in SDK options")

        // Base URL overrides come from a JSON object; null or unparseable input gives null and an
        // empty map is skipped, so in both cases the SDK defaults stay.
        val customEngineOptions = parseCustomEngineOptions(
            context.engineBaseUrls,
            appKeyId,
            appKeySecret,
        )
        if (!customEngineOptions.isNullOrEmpty()) {
            sdkOptions.customEngineOptions = customEngineOptions
            Log.d(
                "SDK INIT",
                "Custom Engine Options set to: ${customEngineOptions.map { (name, opt) -> "${name.name} -> Base URL: ${opt.customBaseUrl}, Auth Mode: ${opt.customAuthenticationMode}" }}"
            )
        }

        // Any engine already set as shared is disposed and cleared first, so the new engine
        // replaces it instead of running alongside it.
        SDKNativeEngine.getSharedInstance()?.dispose()
        SDKNativeEngine.setSharedInstance(null)
        try {
            val sdkNativeEngine =
                SDKNativeEngine(
                    context.applicationContext,
                    sdkOptions,
                )
            SDKNativeEngine.setSharedInstance(sdkNativeEngine)

            val connectionData =
                parseThinClient(context.thinClientData)
            // enabled is saved as false before connecting and restored to true only when the
            // callback passed to ConfigureConnectionCallbackImpl runs, so a start interrupted
            // before that callback does not reconnect on the next launch.
            if (connectionData.enabled == true && !connectionData.url.isNullOrEmpty()) {
                Log.d("MainActivity", "connecting to remote url: ${connectionData.url}")
                connectionData.enabled = false
                val connectCallbackImpl =
                    ConfigureConnectionCallbackImpl {
                        connectionData.enabled = true
                        context.setThinClientData(
                            connectionData.toJsonString(),
                        )
                    }
                context.setThinClientData(connectionData.toJsonString())

                client.configureRemoteConnectionAsync(
                    connectionData.url,
                    sdkNativeEngine,
                    null,
                    connectCallbackImpl,
                )
            }
        } catch (e: Exception) {
            // Only InstantiationErrorException carries an SDK error code; the message falls back
            // through localizedMessage to toString, so it is never null.
            val code =
                if (e is InstantiationErrorException) {
                    e.error.value.toString()
                } else {
                    null
                }
            val message = e.message ?: e.localizedMessage ?: e.toString()

            // The error is committed before deciding, so it survives the restart. A first failure
            // (count 0) stores 1 and restarts; a second failure finds 1 >= MaxRetryCount and
            // rethrows.
            saveSdkInitialisationError(context, code, message)
            if (shouldRestartApp(context)) {
                ProcessPhoenix.triggerRebirth(context)
                return
            } else {
                throw e
            }
        }

        // Reached only after the engine was created: reports any error recorded by an earlier
        // failed attempt and resets the counter so a later failure may restart again.
        checkAndSyncCrashEventIfPresent(context)
        resetRetryCount(context)

        LocationEngine().confirmHEREPrivacyNoticeInclusion()

        // Console logging is replaced by an appender registered at LOG_LEVEL_INFO that forwards to
        // Logcat under tag HSDK, dropping any message containing an entry of logExclusionList.
        LogControl.disableLoggingToConsole()
        LogControl.setAppender(LogLevel.LOG_LEVEL_INFO) { logLevel, logMessage ->
            if (logExclusionList.any { logMessage.contains(it) }) return@setAppender
            when (logLevel) {
                LogLevel.LOG_LEVEL_INFO -> Log.i("HSDK", logMessage)
                LogLevel.LOG_LEVEL_WARNING -> Log.w("HSDK", logMessage)
                LogLevel.LOG_LEVEL_ERROR, LogLevel.LOG_LEVEL_FATAL -> Log.e("HSDK", logMessage)
                LogLevel.LOG_LEVEL_OFF -> return@setAppender
            }
        }

        Log.d("SDK INIT", "ensureInitialized() completed")
    }


    /**
     * Each key goes through camelCaseToUpperCase and EngineBaseURL.valueOf, and each value becomes
     * a custom base URL using the same key id and secret as the main engine. An unknown key or bad
     * JSON throws, is logged and drops the whole map to null; keys that convert to the same name
     * keep the last entry.
     */
    private fun parseCustomEngineOptions(
        json: String?,
        apiKeyId: String,
        secret: String
    ): Map<EngineBaseURL, EngineOptions>? {
        json ?: return null

        try {
            val jsonObject = JSONObject(json).toMap()
            return jsonObject.entries.associate { entry ->
                val key = EngineBaseURL.valueOf(entry.key.camelCaseToUpperCase())
                val value = EngineOptions().apply {
                    customBaseUrl = entry.value.toString()
                    customAuthenticationMode = AuthenticationMode.withKeySecret(apiKeyId, secret)
                }
                key to value
            }
        } catch (e: Exception) {
            Log.e(
                "SDK INIT",
                "Exception caught while running parseCustomEngineOptions(). Exception -> ${e.message}"
            )
        }

        return null;
    }

    /**
     * Blank or invalid JSON yields a default ThinClientData; missing or JSON-null fields stay
     * null, which the caller's enabled == true check treats as off.
     */
    private fun parseThinClient(jsonString: String?): ThinClientData {
        if (jsonString.isNullOrBlank()) {
            return ThinClientData()
        }
        try {
            val json = JSONObject(jsonString)
            return ThinClientData(
                enabled = json
                    .takeIf { it.has("enabled") && !it.isNull("enabled") }
                    ?.getBoolean("enabled"),
                url = json
                    .takeIf { it.has("url") && !it.isNull("url") }
                    ?.getString("url"),
            )
        } catch (e: Exception) {
            return ThinClientData()
        }
    }

    /**
     * Substrings matched anywhere in an SDK log message; one match suppresses the message.
     */
    private val logExclusionList = arrayOf(
        "Internal Vulkan error",
        "eglMakeCurrentImpl:1088 error 300b (EGL_BAD_NATIVE_WINDOW)",
        "hsdk-CL_magma - Couldn't bind context: bad native window",
        "hsdk-posclient",
        "hsdk-msm",
        "hsdk-BundleManager - Failed to decode",
        "eglMakeCurrentImpl:1085 error 300b (EGL_BAD_NATIVE_WINDOW)",
        "hsdk-geoviz-map2d - Missing offscreen source",
        "hsdk-aop"
    )

    /**
     * Either stored field being non-null sends one analytics event with whichever fields exist,
     * then both are cleared by saving nulls. When AnalyticsPlugin.instance is null the event is
     * dropped, but the record is still cleared.
     */
    private fun checkAndSyncCrashEventIfPresent(
        context: Context,
    ) {
        val sharedPref = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE)
        val errorCode = sharedPref.getString(KeyCode, null)
        val errorMessage = sharedPref.getString(KeyMessage, null)

        if (errorCode != null || errorMessage != null) {
            AnalyticsPlugin.instance?.logAnalyticsEventWithProperties(
                AmplitudeEvent.SDK_FAILED_TO_INITIALIZE,
                buildMap {
                    errorCode?.let { put(AmplitudeProperty.SDK_FAILED_TO_INITIALIZE_ERROR_CODE.propertyName, it) }
                    errorMessage?.let { put(AmplitudeProperty.SDK_FAILED_TO_INITIALIZE.propertyName, it) }
                }
            )

            saveSdkInitialisationError(context, null, null)
        }
    }

    /**
     * commit writes synchronously, so the record is on disk before a possible process restart;
     * putString with null removes the key, which is what makes later reads return null.
     */
    @SuppressLint("ApplySharedPref")
    private fun saveSdkInitialisationError(
        context: Context,
        code: String?,
        message: String?
    ) {
        val preferences = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE)
        with(preferences.edit()) {
            putString(KeyCode, code)
            putString(KeyMessage, message)
            commit()
        }
    }

    /**
     * Returns true and increments the stored count only while it is below MaxRetryCount; the count
     * goes back to 0 only in resetRetryCount.
     */
    @SuppressLint("ApplySharedPref")
    private fun shouldRestartApp(context: Context): Boolean {
        val preferences = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE)

        val currentRetryCount = preferences.getInt(KeyRetry, 0)
        if (currentRetryCount >= MaxRetryCount) return false

        with(preferences.edit()) {
            putInt(KeyRetry, currentRetryCount + 1)
            commit()
        }
        return true
    }

    /**
     * Called after each successful engine creation, so only consecutive failures count toward the
     * limit.
     */
    @SuppressLint("ApplySharedPref")
    private fun resetRetryCount(context: Context) {
        val preferences = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE)
        with(preferences.edit()) {
            putInt(KeyRetry, 0)
            commit()
        }
    }
}
