/*
 * Robolectric tests of the method channels the phone's Flutter UI calls. Each test opens the phone
 * side and calls through host.call, whose reply comes back as text such as "success …", "error …"
 * or "not implemented". Device state is set up first, either with Robolectric shadows
 * (permissions, package manager, audio devices, location) or with host commands such as "sdcard",
 * "memory" and "bluetooth". The test then checks the reply or the messages pushed back to Dart,
 * which toDart picks out of host.lines. Some cases also check timing: analytics events held until
 * Dart sends onReady, and Bluetooth callbacks that stop once the plugin is disposed.
 */
package com.here.app.wego

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.location.LocationManager
import android.media.AudioManager
import android.os.Environment
import android.view.WindowManager
import com.here.app.wego.host.ContextWithCard
import com.here.app.wego.host.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** The plugins that answer the Flutter UI on the phone, called as Dart calls them. */
@RunWith(RobolectricTestRunner::class)
class PhoneChannelsTest {
    private val host = Host(out = {})
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = host.finish()

    /**
     * arguments defaults to null for methods that take none.
     */
    private fun call(channel: String, method: String, arguments: Any? = null) = host.call(channel, method, arguments)

    /**
     * Keeps only messages sent to Dart on exactly this channel. The trailing space stops a longer
     * channel name that starts the same way from matching.
     */
    private fun toDart(channel: String) = host.lines.filter { it.startsWith("dart <- $channel ") }

    // --- Service credentials ---

    @Test
    fun credentialsAnswerTheAppsOwnDecryptionOfEachEntry() {
        val channel = "com.here.app.wego.service_credentials_plugin/main"
        // Maps each Dart method name to the ServiceCredentials entry it is expected to answer.
        val entries = mapOf(
            "amplitudeKey" to ServiceCredentials.Amplitude,
            "amplitudeNPSKey" to ServiceCredentials.AmplitudeNPS,
            "mapFeedbackServiceAppId" to ServiceCredentials.MapFeedbackAppKeyId,
            "mapFeedbackServiceAppSecret" to ServiceCredentials.MapFeedbackAppKeySecret,
            "wegoBackendKey" to ServiceCredentials.WegoBackendKey,
            "automotiveServicesAppId" to ServiceCredentials.AutomotiveServicesAppId,
            "automotiveServicesAppCode" to ServiceCredentials.AutomotiveServicesAppCode,
            "authServicesKeyId" to ServiceCredentials.AuthServicesKeyId,
            "authServicesKeySecret" to ServiceCredentials.AuthServicesKeySecret,
            "authServicesAppleKeyId" to ServiceCredentials.AuthServicesAppleKeyId,
            "authServicesAppleKeySecret" to ServiceCredentials.AuthServicesAppleKeySecret,
            "mapAnonymousPoiFeedbackKey" to ServiceCredentials.MapAnonymousFeedback,
            "hugoWebSocketUrl" to ServiceCredentials.HugoWebSocketUrl,
            "hugoApiKey" to ServiceCredentials.HugoApiKey,
            "hugoToken" to ServiceCredentials.HugoToken,
            "hugoLlm" to ServiceCredentials.HugoLlm,
            "firebaseAndroidApiKey" to ServiceCredentials.firebaseAndroidApiKey,
        )
        host.run("phone")
        // Set equality ties this map to the full list of entries: an entry added to
        // ServiceCredentials without a method here makes this line fail.
        assertEquals(ServiceCredentials.entries.toSet(), entries.values.toSet())
        // Compared without printing either value (house rules).
        entries.forEach { (method, entry) ->
            assertTrue(method, call(channel, method) == "success ${Host.toJson(entry.decrypted())}")
        }
        // An unknown method name gets "not implemented" rather than an error.
        assertEquals("not implemented", call(channel, "unknownKey"))
    }

    // --- TTS fallback ---

    @Test
    fun installTtsFallsBackToTheSettingsScreenAndAnswersFalseWhenNeitherStarts() {
        val channel = "com.here.app.wego.tts_fallback/main"
        host.run("phone")
        // The device resolves only the activities it has: here the settings screen, no data installer.
        shadowOf(app).checkActivities(true)
        val settings = Intent("com.android.settings.TTS_SETTINGS")
        shadowOf(app.packageManager).addResolveInfoForIntent(settings, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "TtsSettings" }
        })
        // Only the settings screen resolves, so installTTS answers true after starting the
        // TTS_SETTINGS action.
        assertEquals("success true", call(channel, "installTTS"))
        // The recorded line is the action followed by a space and the intent's data; this intent
        // has no data, so the line ends in a space.
        assertTrue(host.lines.contains("system: started activity com.android.settings.TTS_SETTINGS "))

        // Once the settings screen is removed as well, neither start succeeds and the answer
        // becomes false.
        shadowOf(app.packageManager).removeResolveInfosForIntent(settings, "com.android.settings")
        assertEquals("success false", call(channel, "installTTS"))
    }

    // --- SD card ---

    @Test
    fun sdCardIsTheMountedRemovableStorageWithItsFreeAndTotalMegabytes() {
        val channel = "com.here.app.wego.sd_card/main"
        host.run("phone")
        // There is no card before the sdcard command runs.
        assertEquals("success false", call(channel, "isSDCardAvailable"))
        // The command takes free and total megabytes, and getSDCardInfo answers them as a two-item
        // list in that order: 1953 free and 3906 total.
        host.run("sdcard 1953 3906")
        assertEquals("success true", call(channel, "isSDCardAvailable"))
        assertEquals("success [1953,3906]", call(channel, "getSDCardInfo"))
        // The card directory the command made; the path reply must be its absolute path as JSON.
        val card = ContextWithCard.card!!
        assertEquals("success ${Host.toJson(card.absolutePath)}", call(channel, "getSDCardPath"))

        // Unmounting that same directory changes the info answer to null.
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_UNMOUNTED)
        assertEquals("success null", call(channel, "getSDCardInfo"))
    }

    // --- Analytics ---

    @Test
    fun foregroundServiceEventsWaitForOnReadyThenReachDartInOrder() {
        val amplitude = "com.here.app.wego.Amplitude"
        // Location permission is granted so the guidance service start, whose events are checked
        // below, can go ahead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        host.run("phone")
        call("com.here.app.wego.guidance_service_plugin/main", "startForegroundService", mapOf("title" to "Guidance"))
        // The events are held, and nothing reaches Dart on the Amplitude channel before onReady.
        assertTrue(toDart(amplitude).isEmpty())

        // onReady releases both held events in the order they happened: Started first, then
        // Completed. Each names GuidanceService in its params.
        call(amplitude, "onReady")
        val events = toDart(amplitude)
        assertEquals(2, events.size)
        assertTrue(events[0].startsWith("dart <- $amplitude trackEvent {\"name\":\"Start Foreground Service Started\",\"params\":{"))
        assertTrue(events[1].startsWith("dart <- $amplitude trackEvent {\"name\":\"Start Foreground Service Completed\",\"params\":{"))
        assertTrue(events.all { it.contains("\"GuidanceService\"") })
    }

    // --- Low memory ---

    @Test
    fun isLowMemoryAnswersWhatTheActivitysMemoryCallbackRecorded() {
        host.run("phone")
        // The memory command runs the activity's memory callback with level 15. isLowMemory
        // answers a map keyed "true" whose value names the callback and that level.
        host.run("memory 15")
        assertEquals("success {\"true\":\"onTrimMemory(15)\"}", call("com.here.app.wego.low_memory_plugin", "isLowMemory"))
    }

    // --- Location permissions ---

    @Test
    fun locationPermissionAndServiceStatusFollowAndroid() {
        val channel = "com.here.app.wego.auto/permissions"
        host.run("phone")
        // -1 before any grant and 0 once both coarse and fine are granted. Denying fine alone
        // brings back -1, so both are required.
        assertEquals("success -1", call(channel, "checkLocationPermissionsStatus"))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals("success 0", call(channel, "checkLocationPermissionsStatus"))
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals("success -1", call(channel, "checkLocationPermissionsStatus"))

        // 1 while location is enabled, and 0 once the LocationManager shadow turns it off.
        assertEquals("success 1", call(channel, "checkLocationServiceStatus"))
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        assertEquals("success 0", call(channel, "checkLocationServiceStatus"))
    }

    // --- App info ---

    @Test
    fun infoAnswersWhichSidesAreRunning() {
        host.run("phone")
        // Only the phone side was started, so the activity is reported running and Android Auto is
        // not.
        assertEquals("success true", call("com.here.app.wego/info", "isAndroidActivityRunning"))
        assertEquals("success false", call("com.here.app.wego/info", "isAndroidAutoRunning"))
    }

    // --- Bluetooth audio devices ---

    @Test
    fun bluetoothAudioDevicesReachDartOnceThePluginIsInitiated() {
        val channel = "com.here.app.wego.bluetooth_info_plugin/main"
        val callback = "com.here.app.wego.bluetooth_info_plugin/callback"
        val audio = shadowOf(app.getSystemService(AudioManager::class.java))
        host.run("phone")
        // Before initiatePlugin, connectedDevices answers an error with code BE01.
        assertTrue(call(channel, "connectedDevices").startsWith("error BE01 "))
        assertEquals("success true", call(channel, "initiatePlugin"))

        // The bluetooth command connects a device named "Car kit". The callback channel then holds
        // exactly one onDeviceConnected message carrying that name.
        host.run("bluetooth Car kit")
        assertEquals(listOf("dart <- $callback onDeviceConnected \"Car kit\""), toDart(callback))
        assertEquals("success [\"Car kit\"]", call(channel, "connectedDevices"))
        assertEquals("success true", call(channel, "isBluetoothEnabled"))
        // The test takes the last output device as the one the bluetooth command added. Removing
        // it and idling the looper delivers onDeviceDisconnected for "Car kit".
        val headset = app.getSystemService(AudioManager::class.java)!!.getDevices(AudioManager.GET_DEVICES_OUTPUTS).last()
        audio.removeOutputDevice(headset, true)
        host.idle()
        assertEquals("dart <- $callback onDeviceDisconnected \"Car kit\"", toDart(callback).last())

        // After disposePlugin, adding the device back sends nothing: the callback still holds only
        // the connect and disconnect messages.
        call(channel, "disposePlugin")
        audio.addOutputDevice(headset, true)
        host.idle()
        assertEquals(2, toDart(callback).size)
    }

    // --- Screen sleep ---

    @Test
    fun screenAlwaysOnSetsAndClearsTheWindowFlag() {
        val channel = "com.here.app.wego.screen_sleep_preventer_plugin"
        host.run("phone")
        // True while FLAG_KEEP_SCREEN_ON is set in the activity window's flags.
        fun keptOn() = host.activity!!.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
        call(channel, "enableScreenAlwaysOn")
        assertTrue(keptOn())
        call(channel, "disableScreenAlwaysOn")
        assertFalse(keptOn())
    }
}
