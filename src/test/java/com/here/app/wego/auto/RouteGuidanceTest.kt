/*
 * Plays route preview and guidance on the car. landing reaches the landing screen with a position
 * fix, dartRoutes registers Dart's trip and route-status replies, preview opens a geo intent and
 * dumps the screen, and guide answers the audio and camera queries and clicks Navigate. progress
 * feeds one route-progress message with a single maneuver 300 m ahead and an estimate of 9.5 km
 * and 700 s. Assertions read the top screen, the navigation template, the test navigation
 * manager's counts and sent trips, and the logged lines. Replies must be registered before the
 * click or intent that triggers the call.
 */
package com.here.app.wego.auto

import androidx.car.app.navigation.NavigationManager
import androidx.car.app.navigation.model.Maneuver
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.car.app.navigation.model.RoutingInfo
import androidx.car.app.testing.navigation.TestNavigationManager
import com.here.app.wego.host.Host
import com.here.app.wego.host.car
import com.here.app.wego.host.carScreen
import com.here.app.wego.host.carTemplate
import com.here.app.wego.host.pref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Route preview and guidance on the car, with Dart's replies and guidance events as input. */
@RunWith(RobolectricTestRunner::class)
class RouteGuidanceTest {
    private val host = Host(out = {})

    @After
    fun tearDown() = host.finish()

    private val main = "com.here.app.wego.auto/main"
    private val top get() = host.carScreen?.javaClass?.simpleName
    /**
     * The cast to the car library's TestNavigationManager gives the start and end counts and the
     * trips sent; it fails if the car context returns another manager.
     */
    private val navigation get() = host.car!!.carContext.getCarService(NavigationManager::class.java) as TestNavigationManager

    private fun said(prefix: String) = host.lines.any { it.startsWith(prefix) }

    /**
     * hasTraffic follows traffic: route(0, 900, 240) has 240 s of traffic and lists as "900 s ·
     * 12.3 km" with the traffic line, while route(1, 1080, 0) has none and shows its distance on
     * the second line.
     */
    private fun route(index: Int, duration: Int, traffic: Int) =
        """{"index":$index,"distance":{"distance":12.3,"unit":"kilometer","unitAbbreviation":"km"},"duration":$duration,""" +
            """"hasTraffic":${traffic > 0},"traffic":$traffic,"via":"A100"}"""

    private val place = """{"address":"Main Street 1","name":"Office","coordinates":"52.52,13.4","placeId":"office-1","categoryIconId":null}"""

    /** The landing screen with a position fix, as the car start test reaches it. */
    private fun landing() {
        pref("is_ftu_complete", true)
        host.run("grant ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION")
        host.run("car")
        host.call(main, "positionAvailable", null)
    }

    /** Dart's routes and route status for the next preview. */
    private fun dartRoutes(routes: List<String>, violated: Boolean = false, blocked: Boolean = false) {
        host.run("answer dev.flutter.pigeon.here_wego.AndroidAutoNativeMethods.calculateTrip - " +
            "[{\"#130\":[\"Here\",\"52.5,13.4\",[${routes.joinToString(",")}],\"car\"]}]")
        // Both flags default to false; either one makes the car show a toast for the trip.
        host.run("answer com.here.app.wego.auto/callback ActiveRoutesPreferencesViolatedAndBlocked " +
            "{\"preferencesViolated\":$violated,\"routesBlocked\":$blocked}")
    }

    /**
     * By default the first route has traffic and starts selected; the second has none.
     */
    private fun preview(routes: List<String> = listOf(route(0, 900, 240), route(1, 1080, 0))) {
        landing()
        dartRoutes(routes)
        host.run("intent geo:52.5,13.4")
        host.run("wait 300")
        host.run("screen")
    }

    private fun guide() {
        preview()
        host.run("answer com.here.app.wego.auto/callback getAudioMode 0")
        host.run("answer com.here.app.wego.auto/callback getGuidanceCameraMode 0")
        host.run("click Navigate")
    }

    /**
     * The action fills both actionName and iconName, which picks the car's maneuver type: leftTurn
     * gives TYPE_TURN_NORMAL_LEFT and leftRoundaboutPass gives TYPE_ROUNDABOUT_ENTER_CW. Lanes
     * default to an empty list.
     */
    private fun progress(action: String, lanes: String = "[]") = host.call(main, "guidanceRouteProgress", Host.parseJson(
        """{"estimates":{"distance":{"distance":9.5,"unit":"kilometer","unitAbbreviation":"km"},"time":700},""" +
            """"maneuvers":[{"distance":{"distance":300,"unit":"meter","unitAbbreviation":"m"},"message":"Turn here",""" +
            """"exitSignText":null,"actionName":"$action","iconName":"$action"}],"lanesDirectionsList":$lanes}"""))

    /**
     * Place, a 600 s route and a flag; with isIVISupported false the car only shows a toast and
     * stays on landing.
     */
    private val handover get() = Host.parseJson("[$place,${route(0, 600, 0)},{\"isIVISupported\":true}]")

    @Test
    fun previewListsTheRoutesWithTrafficAndDrawsTheSelectedOne() {
        preview()
        assertTrue(host.lines.contains("  row \"[mode_car] 900 s · 12.3 km\" | Includes 240 s of traffic (red) [selected]"))
        assertTrue(host.lines.contains("  row \"[mode_car] 1080 s\" | 12.3 km"))
        // Clicking by the row's title prefix selects route 1, which Dart is asked to draw.
        host.run("click [mode_car] 1080")
        assertTrue(said("dart <- com.here.app.wego.auto/callback displayRoutePreviewForRouteId 1"))
        host.run("back")
        assertTrue(said("dart <- com.here.app.wego.auto/callback exitRoutePreview false"))
        assertEquals("LandingScreen", top)
    }

    @Test
    fun navigateStartsGuidanceAndShowsDartsRouteProgress() {
        preview()
        host.run("click [mode_car] 1080")
        host.run("answer com.here.app.wego.auto/callback getAudioMode 0")
        host.run("answer com.here.app.wego.auto/callback getGuidanceCameraMode 0")
        host.run("click Navigate")
        assertEquals("NavigationScreen", top)
        // The selected route's index goes to Dart, with an empty place id for the geo intent's
        // destination.
        assertTrue(said("dart <- com.here.app.wego.auto/callback startGuidance {\"routeIndex\":1,\"placeId\":\"\",\"routeStickiness\":true}"))
        assertEquals(1, navigation.navigationStartedCount)
        progress("leftTurn", """[[{"asset":"left","highlight":true},{"asset":"straight","highlight":false}]]""")
        val template = host.carTemplate as NavigationTemplate
        val step = (template.navigationInfo as RoutingInfo).currentStep!!
        assertEquals("Turn here", step.cue.toString())
        assertEquals(Maneuver.TYPE_TURN_NORMAL_LEFT, step.maneuver!!.type)
        // The lanes argument is a list with one lane group, so the step has one lane.
        assertEquals(1, step.lanes.size)
        assertEquals(700L, template.destinationTravelEstimate!!.remainingTimeSeconds)
        // Stop, voice guidance, camera mode and settings; recenter and zoom are on the map strip.
        assertEquals(4, template.actionStrip!!.actions.size)
        // Dart reports voice as muted, so after the tap the strip must show the "off" icon.
        host.run("answer com.here.app.wego.auto/callback isVoiceGuidanceMuted true")
        host.run("click ic_voice_guidance_on")
        assertTrue(said("dart <- com.here.app.wego.auto/callback onVoiceGuidanceButtonTapped"))
        host.run("screen")
        assertTrue(host.lines.contains("  strip action \"ic_voice_guidance_off\""))
    }

    @Test
    fun routeProgressUpdatesTheCarsTripAndTheGuidanceNotification() {
        guide()
        progress("rightTurn")
        assertEquals("Turn here", navigation.tripsSent.last().steps[0].cue.toString())
        // A foreground service is started through the guidance-service channel before the car goes
        // to the background.
        host.call("com.here.app.wego.guidance_service_plugin/main", "startForegroundService", mapOf("title" to "Guidance"))
        host.run("car background")
        progress("rightTurn")
        // In the background, route progress is forwarded to the guidance service as a notification
        // action.
        assertTrue(said("system: started .GuidanceService com.here.app.wego.guidance_service.action.aanotification"))
        host.run("notifications")
        assertTrue(said("notification 1 channel=GUIDANCE_CHANNEL title=Turn here text=300 m"))
    }

    @Test
    fun handoverAndTheResumeAlertLeadIntoGuidanceFromLanding() {
        landing()
        host.call(main, "showResumeGuidance", "Main Street 1")
        // Resume on the alert asks Dart to resume the trip; the handover then opens guidance.
        host.run("click Resume")
        assertTrue(said("dart <- com.here.app.wego.auto/callback resumeTrip"))
        host.run("answer com.here.app.wego.auto/callback getAudioMode 0")
        host.call(main, "prepareHandoverGuidance", handover)
        assertEquals("NavigationScreen", top)
        assertTrue(said("dart <- com.here.app.wego.auto/callback resumeGuidanceFromPhone"))
        assertEquals(1, navigation.navigationStartedCount)
    }

    @Test
    fun autoDriveTurnsOnGpsSimulation() {
        guide()
        host.run("car autodrive")
        assertTrue(said("dart <- com.here.app.wego.auto/callback setSimulateGPS true"))
    }

    @Test
    fun noRouteOpensRouteNotFound() {
        landing()
        // Dart returns no routes, so any destination ends on the not-found screen.
        dartRoutes(emptyList())
        val found = """{"distance":{"distance":900,"unit":"kilometer","unitAbbreviation":"km"},"place":$place}"""
        // Two results give a list, so the click on Office is what asks for the trip.
        host.run("answer com.here.app.wego.auto/callback intentSearch [$found,$found]")
        host.run("intent Office")
        host.run("wait 300")
        host.run("click Office")
        assertEquals("RouteNotFoundScreen", top)
    }

    @Test
    fun routesBreakingPreferencesOrBlockedAreReported() {
        landing()
        dartRoutes(listOf(route(0, 900, 0)), violated = true)
        host.run("intent geo:52.5,13.4")
        assertTrue(said("car: toast \"Route does not follow your preferences\""))
        host.run("wait 300")
        host.run("back")
        // The status is cached per trip, so the blocked one is another trip.
        host.run("answer dev.flutter.pigeon.here_wego.AndroidAutoNativeMethods.calculateTrip - " +
            "[{\"#130\":[\"Here\",\"52.7,13.6\",[${route(0, 900, 0)}],\"car\"]}]")
        host.run("answer com.here.app.wego.auto/callback ActiveRoutesPreferencesViolatedAndBlocked {\"routesBlocked\":true}")
        host.run("intent geo:52.7,13.6")
        assertTrue(said("car: toast \"Route is blocked\""))
    }

    @Test
    fun theCarsStopAndTheStopActionEndGuidance() {
        guide()
        // The car's stop ends guidance once and returns to landing.
        host.run("car stop navigation")
        assertTrue(said("dart <- com.here.app.wego.auto/callback stopGuidance"))
        assertEquals("LandingScreen", top)
        assertEquals(1, navigation.navigationEndedCount)
        // Dart's last progress, sent before it stopped, arrives late: navigation stays ended.
        progress("rightTurn")
        assertEquals(1, navigation.navigationStartedCount)
        host.run("answer com.here.app.wego.auto/callback getAudioMode 0")
        // A handover starts guidance again, so the close action can be tested on its own.
        host.call(main, "prepareHandoverGuidance", handover)
        host.run("click baseline_close_black_24")
        // The close action sends a second stop, one per ended guidance.
        assertEquals(2, host.lines.count { it.startsWith("dart <- com.here.app.wego.auto/callback stopGuidance") })
        assertEquals("LandingScreen", top)
    }

    @Test
    fun destinationReachedOrStoppedFromTheNotificationReturnsToLanding() {
        guide()
        // Arriving ends navigation on the car and returns to landing.
        host.call(main, "destinationReached", null)
        assertEquals("LandingScreen", top)
        assertEquals(1, navigation.navigationEndedCount)
        host.run("answer com.here.app.wego.auto/callback getAudioMode 0")
        host.call(main, "prepareHandoverGuidance", handover)
        // A stop from the notification also returns to landing after a handover.
        host.call(main, "guidanceStoppedFromNotification", null)
        assertEquals("LandingScreen", top)
    }

    @Test
    fun handoverWithoutARouteReadyOnlyTellsTheDriver() {
        landing()
        // The same place and route, but the flag is false.
        host.call(main, "prepareHandoverGuidance", Host.parseJson("[$place,${route(0, 600, 0)},{\"isIVISupported\":false}]"))
        host.run("screen")
        assertTrue(said("car: toast \"Landing app load routing error\""))
        assertEquals("LandingScreen", top)
    }

    @Test
    fun aRoundaboutPassBuildsForTheCar() {
        guide()
        progress("leftRoundaboutPass")
        assertEquals(Maneuver.TYPE_ROUNDABOUT_ENTER_CW, navigation.tripsSent.last().steps[0].maneuver!!.type)
    }
}
