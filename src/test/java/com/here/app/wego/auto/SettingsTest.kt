/*
 * Checks the car's settings opened from the landing screen's settings action. Rows must show the
 * values Dart replies with, each toggle must send its setter to Dart, and Dart's change calls must
 * update the rows. row dumps the screen and returns only the freshly printed line, so every check
 * sees the current template. Offline mode during guidance with no offline route asks the driver
 * first. Satellite while offline and voice commands while off show a toast and send nothing to
 * Dart.
 */
package com.here.app.wego.auto

import com.here.app.wego.host.Host
import com.here.app.wego.host.carScreen
import com.here.app.wego.host.pref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Replies to the car's calls are registered on this channel.
 */
private const val CALLBACK = "com.here.app.wego.auto/callback"
/**
 * Dart's own calls into the car go through this channel.
 */
private const val MAIN = "com.here.app.wego.auto/main"

/** The car's settings from the landing screen's settings action, with Dart's replies played. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val host = Host(out = {})

    @After
    fun tearDown() = host.finish()

    private val top get() = host.carScreen?.javaClass?.simpleName

    private fun said(prefix: String) = host.lines.any { it.startsWith(prefix) }

    private fun answer(method: String, json: String) = host.run("answer $CALLBACK $method $json")

    /** The row as the car shows it now. */
    private fun row(title: String): String {
        // Only lines printed by this dump are searched, so an older dump's row cannot match; first
        // throws if no row has the title.
        val from = host.lines.size
        host.run("screen")
        return host.lines.drop(from).first { it.startsWith("  row \"$title\"") }
    }

    /**
     * The toggle state is read from the row's printed suffix.
     */
    private fun isOn(title: String) = row(title).endsWith("[toggle on]")

    /** The car's landing screen: first use done, location granted. */
    private fun landing() {
        pref("is_ftu_complete", true)
        host.run("grant ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION")
        host.run("car")
    }

    /** Landing, then the settings action with Dart's values. */
    private fun openSettings(offline: Boolean = false, voiceCommands: Boolean = true) {
        landing()
        // The engine-started call and the four replies come before the click that reads them; the
        // defaults give voice and speed alert on, satellite and offline off.
        host.call("com.here.app.wego.MainActivity", "flutterEngineStarted", null)
        answer("isOfflineModeOn", "$offline")
        answer("isSpeedAlertOn", "true")
        answer("isSatelliteOn", "false")
        answer("areVoiceCommandsEnabled", "$voiceCommands")
        host.run("click settings_icon")
    }

    @Test
    fun settingsShowDartsValuesSendEachToggleAndFollowDartsChanges() {
        openSettings()
        assertEquals("SettingsScreen", top)
        assertTrue(isOn("Voice commands") && isOn("Speed limit warning") && !isOn("Satellite") && !isOn("Offline"))
        host.run("click Voice commands")
        host.run("click Satellite")
        host.run("click Speed limit warning")
        assertTrue(said("dart <- $CALLBACK setVoiceCommandsEnabled false"))
        assertTrue(said("dart <- $CALLBACK setMapSatellite true"))
        assertTrue(said("dart <- $CALLBACK setSpeedAlertEnabled false"))
        // Dart's change calls flip the rows without any click: offline on, satellite off, speed
        // alert back on.
        host.call(MAIN, "OfflineModeValueChanged", true)
        host.call(MAIN, "SatelliteModeValueChanged", false)
        host.call(MAIN, "playSpeedLimitWarningAlertValueChanged", true)
        assertTrue(isOn("Offline") && !isOn("Satellite") && isOn("Speed limit warning"))
    }

    @Test
    fun offlineWithoutMapsOpensTheNoMapsScreenAndWithMapsIsSet() {
        openSettings()
        // With no offline maps installed, the click opens the no-maps screen and sends nothing to
        // Dart.
        answer("isAnyOfflineMapInstalled", "false")
        host.run("click Offline")
        assertEquals("NoMapsInstalledScreen", top)
        assertFalse(said("dart <- $CALLBACK setOfflineMode"))
        host.run("back")
        answer("isAnyOfflineMapInstalled", "true")
        host.run("click Offline")
        assertTrue(said("dart <- $CALLBACK setOfflineMode true"))
        assertTrue(isOn("Offline"))
    }

    /** Guidance running (Dart reports it), then offline from the guidance screen's settings action with maps installed. */
    private fun offlineDuringGuidanceWithoutAnOfflineRoute() {
        landing()
        host.call(MAIN, "positionAvailable", null)
        host.run("""answer dev.flutter.pigeon.here_wego.AndroidAutoNativeMethods.calculateTrip - [{"#130":["Here","52.5,13.4",""" +
            """[{"index":0,"distance":{"distance":3.2,"unit":"kilometer","unitAbbreviation":"km"},"duration":600,""" +
            """"hasTraffic":false,"traffic":0,"via":"A100"}],"car"]}]""")
        answer("ActiveRoutesPreferencesViolatedAndBlocked", """{"preferencesViolated":false,"routesBlocked":false}""")
        host.run("intent geo:52.5,13.4")
        host.run("wait 300")
        answer("getAudioMode", "0")
        answer("getGuidanceCameraMode", "0")
        host.run("click Navigate")
        // Dart reports guidance as running, which is what routes the offline click through the
        // offline-route check.
        host.call(MAIN, "guidanceStateChanged", "ENABLED")
        // All settings replies are registered before the click that opens settings.
        answer("fetchSettings", "{}")
        listOf("isOfflineModeOn", "isSpeedAlertOn", "isSatelliteOn", "areVoiceCommandsEnabled").forEach { answer(it, "false") }
        host.run("click settings_icon")
        answer("isAnyOfflineMapInstalled", "true")
        // Maps are installed but no offline route is possible, so the driver is asked.
        answer("checkIfOfflineRouteIsPossible", "false")
        host.run("click Offline")
        assertEquals("NoOfflineRoutesFoundScreen", top)
    }

    @Test
    fun offlineDuringGuidanceWithoutAnOfflineRouteAsksAndCancelStopsGuidance() {
        offlineDuringGuidanceWithoutAnOfflineRoute()
        // Cancel stops guidance and never switches offline mode on.
        host.run("click Cancel")
        assertTrue(said("dart <- $CALLBACK stopGuidance"))
        assertEquals("LandingScreen", top)
        assertFalse(said("dart <- $CALLBACK setOfflineMode"))
    }

    @Test
    fun offlineDuringGuidanceContinueKeepsGuidanceWithOfflineOff() {
        offlineDuringGuidanceWithoutAnOfflineRoute()
        // Continue returns to settings with offline left off, and sends neither a stop nor an
        // offline change.
        host.run("click Continue")
        assertEquals("SettingsScreen", top)
        assertFalse(isOn("Offline"))
        assertFalse(said("dart <- $CALLBACK stopGuidance") || said("dart <- $CALLBACK setOfflineMode"))
    }

    @Test
    fun mapSettingsSelectTheCurrentThemeAndSendTheChoice() {
        openSettings()
        // Dart reports Night as the current theme, so that row starts selected.
        answer("getActualMapTheme", """{"theme":"Night"}""")
        host.run("click Map")
        assertTrue(row("Night").endsWith("[selected]"))
        host.run("click Day")
        // The choice goes through the pigeon method, not the callback channel.
        assertTrue(said("dart <- dev.flutter.pigeon.here_wego.AndroidAutoNativeMethods.setMapViewOption [\"Day\"]"))
        assertTrue(row("Day").endsWith("[selected]"))
    }

    @Test
    fun routePreferencesSendTheNewSetWithEachFeatureOnce() {
        openSettings()
        // The starting set is ferries plus toll roads.
        answer("getRoadFeatures", """["FERRY","TOLL_ROAD"]""")
        host.run("click Route preferences")
        assertTrue(isOn("Route preferences ferries") && !isOn("Route preferences avoid tunnels"))
        // Ferries are switched off and on again, and tunnels are added; the set is sent only when
        // leaving.
        host.run("click Route preferences ferries")
        host.run("click Route preferences ferries")
        host.run("click Route preferences avoid tunnels")
        host.run("back")
        // Ferries come back after toll roads, each feature once, with tunnels last:
        // ["TOLL_ROAD","FERRY","TUNNEL"].
        assertTrue(said("dart <- $CALLBACK setRoadFeatures [\"TOLL_ROAD\",\"FERRY\",\"TUNNEL\"]"))
    }

    @Test
    fun satelliteIsRefusedWhileOffline() {
        // Offline is set both in the preference and in Dart's reply before settings open.
        pref("is_offline_mode_on", true)
        openSettings(offline = true)
        host.run("click Satellite")
        assertTrue(said("car: toast \"Satellite view isn't available offline\""))
        assertFalse(said("dart <- $CALLBACK setMapSatellite"))
        assertFalse(isOn("Satellite"))
    }

    @Test
    fun voiceCommandsAreRefusedWhileTheSystemsAreOff() {
        openSettings(voiceCommands = false)
        // Dart reports voice commands as disabled, so the click is refused with a toast, no setter
        // is sent and the row stays off.
        host.run("click Voice commands")
        assertTrue(said("car: toast \"Please first enable voice commands"))
        assertFalse(said("dart <- $CALLBACK setVoiceCommandsEnabled"))
        assertFalse(isOn("Voice commands"))
    }
}
