/*
 * Drives the car side from a cold start through a Robolectric host, as the head unit and Dart
 * would drive it. Each test uses text commands such as "car", "grant", "click" and "intent", plus
 * direct channel calls, then asserts on the host's logged lines and on the class name of the car's
 * top screen. The start gates are checked in a fixed order: an expired build wins with no other
 * setup, battery restrictions are checked before the location permission, and first use plus
 * location lead to landing. The later tests reach landing through startLanding, then play map
 * gestures, intents, alerts and a stop.
 */
package com.here.app.wego.auto

import android.content.ComponentName
import com.here.app.wego.host.Host
import com.here.app.wego.host.carScreen
import com.here.app.wego.host.pref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The car side through WeGoCarService and its session, as the head unit drives them. */
@RunWith(RobolectricTestRunner::class)
class CarStartTest {
    /**
     * The empty out lambda prints nothing; assertions read host.lines instead. JUnit builds a new
     * instance, and so a new Host, for each test.
     */
    private val host = Host(out = {})

    /**
     * Finishing after every test keeps one test's car session and engine from carrying into the
     * next.
     */
    @After
    fun tearDown() = host.finish()

    /**
     * The simple class name of the car's current screen, or null when there is none, so tests
     * compare plain strings.
     */
    private val top get() = host.carScreen?.javaClass?.simpleName

    /**
     * True if any logged line so far starts with prefix; neither order nor count is checked.
     */
    private fun said(prefix: String) = host.lines.any { it.startsWith(prefix) }

    /** First use done (Dart wrote it) and location granted on the phone: the car reaches landing. */
    private fun startLanding() {
        // The preference is written before "car" because the gates are read at start; a later
        // write alone does not change the screen (see
        // ftuScreenIsReplacedWhenDartCompletesFirstUse).
        pref("is_ftu_complete", true)
        host.run("grant ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION")
        host.run("car")
    }

    @Test
    fun carStartInitialisesTheEngineForAndroidAutoAndShowsLanding() {
        startLanding()
        assertTrue(said("dart <- dev.flutter.pigeon.here_wego.CarInitialisationNativeChannels.onNativeAppCreated"))
        assertTrue(host.lines.contains("car: host validator allows com.google.android.projection.gearhead"))
        assertEquals("LandingScreen", top)
    }

    @Test
    fun ftuScreenIsReplacedWhenDartCompletesFirstUse() {
        host.run("grant ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION")
        host.run("car")
        // Location is granted but first use is not done, so the first-use screen is shown.
        assertEquals("FtuLandingScreen", top)
        pref("is_ftu_complete", true)
        // Writing the preference is not enough; this call from Dart is what makes the car re-check
        // and replace the first-use screen, so the preference must already be set.
        host.call("com.here.app.wego.auto/main", "ftuCompleteValueChanged", true)
        assertEquals("LandingScreen", top)
    }

    @Test
    fun landingMapGesturesRowsAndDarkModeReachDart() {
        startLanding()
        // The map lines below are asserted only after this engine-started call and the following
        // screen dump.
        host.call("com.here.app.wego.MainActivity", "flutterEngineStarted", null)
        host.run("screen")
        assertTrue(said("dart <- com.here.app.wego.auto/callback mapReady [1235,160.0,800.0,480.0]"))
        assertTrue(said("dart <- com.here.app.wego.auto/callback visibleAreaChanged"))
        host.run("gesture scroll 10 20")
        assertTrue(said("dart <- com.here.app.wego.auto/callback scrollMap"))
        // The zoom-in button is clicked by its resource name; Dart receives the direction
        // "zoomIn".
        host.run("click android_clean_plus")
        assertTrue(said("dart <- com.here.app.wego.auto/callback zoomMap \"zoomIn\""))
        host.run("car night")
        // host.call returns Dart's reply as text, here the success flag and the dark-mode value
        // after "car night".
        assertEquals("success true", host.call("com.here.app.wego.auto/main", "isDarkMode", null))
        host.run("click Recents")
        assertEquals("RecentsScreen", top)
    }

    @Test
    fun resumeGuidanceAlertAnswersDart() {
        startLanding()
        host.call("com.here.app.wego.auto/main", "showResumeGuidance", "Main Street 1")
        // The resume alert sits on top of landing until the driver answers it.
        assertEquals("AlertScreen", top)
        host.run("click Dismiss")
        assertTrue(said("dart <- com.here.app.wego.auto/callback cancelTrip"))
        assertEquals("LandingScreen", top)
    }

    @Test
    fun leavingTellsGuidanceServiceAndCleansUpFlutter() {
        startLanding()
        host.run("car stop")
        // Stopping the car starts the guidance service with the disconnect action, shows a toast,
        // finishes the car app and leaves the host with no engine.
        assertTrue(said("system: started .GuidanceService com.here.app.wego.guidance_service.action.aadisconnected"))
        assertTrue(said("car: toast"))
        assertTrue(said("car: finishCarApp"))
        assertEquals(null, host.engine)
    }

    @Test
    fun expiredBuildComesBeforeEveryOtherGate() {
        // No first use and no permission are set, so only the expired-build gate can explain the
        // message screen.
        pref("is-build-expired", true)
        host.run("car")
        assertEquals("OpenMobileMsgScreen", top)
    }

    @Test
    fun aMessageScreenLeftBeforeFlutterStartedNoLongerPopsTheStack() {
        startLanding()
        // Recents is opened before the expired-build message is pushed on top of it.
        host.run("click Recents")
        pref("is-build-expired", true)
        host.call("com.here.app.wego.auto/main", "ftuCompleteValueChanged", true)
        assertEquals("OpenMobileMsgScreen", top)
        // Back leaves the message screen before the engine has started.
        host.run("back")
        host.run("click Recents")
        // The engine starting now must not pop anything, so the second Recents screen stays on
        // top.
        host.call("com.here.app.wego.MainActivity", "flutterEngineStarted", null)
        assertEquals("RecentsScreen", top)
    }

    @Test
    fun batteryRestrictionsComeBeforeThePermissionCheck() {
        pref("is_ftu_complete", true)
        // Registering this activity with the shadow package manager is what makes the
        // battery-restriction check find something.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addActivityIfNotPresent(
            ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity")
        )
        host.run("car")
        assertEquals("BatteryRestrictionsInfoScreen", top)
    }

    @Test
    fun noLocationPermissionShowsThePermissionScreen() {
        pref("is_ftu_complete", true)
        host.run("car")
        assertEquals("PermissionInfoScreen", top)
    }

    @Test
    fun androidAutoSwitchedOffGivesTheEmptySessionWhichFinishes() {
        // With the preference switched off the car gets the empty session, which resumes, shows a
        // toast and finishes.
        pref("android_auto_enabled", false)
        host.run("car")
        assertTrue(host.lines.contains("car: EmptySession resumed"))
        assertTrue(said("car: toast"))
        assertTrue(said("car: finishCarApp"))
    }

    @Test
    fun navigateIntentsOpenRoutePreviewOrPlaceList() {
        startLanding()
        host.call("com.here.app.wego.auto/main", "positionAvailable", null)
        // One distance object shared by the trip reply and both search results.
        val distance = """{"distance":1.2,"unit":"kilometer","unitAbbreviation":"km"}"""
        // Every reply is registered before the intents that trigger the calls.
        host.run("answer dev.flutter.pigeon.here_wego.AndroidAutoNativeMethods.calculateTrip - " +
            "[{\"#130\":[\"Here\",\"52.5,13.4\",[{\"index\":0,\"distance\":$distance,\"duration\":900,\"hasTraffic\":false,\"traffic\":0,\"via\":\"A1\"}],\"car\"]}]")
        host.run("answer com.here.app.wego.auto/callback ActiveRoutesPreferencesViolatedAndBlocked {}")
        host.run("answer com.here.app.wego.auto/callback intentSearch [{\"distance\":$distance,\"place\":" +
            "{\"address\":\"A\",\"name\":\"P1\",\"coordinates\":\"1,2\",\"placeId\":\"p1\",\"categoryIconId\":null}}," +
            "{\"distance\":$distance,\"place\":{\"address\":\"B\",\"name\":\"P2\",\"coordinates\":\"3,4\",\"placeId\":\"p2\",\"categoryIconId\":null}}]")
        host.run("intent geo:52.5,13.4")
        // The geo intent's coordinates go straight to calculateTrip.
        assertTrue(said("dart <- dev.flutter.pigeon.here_wego.AndroidAutoNativeMethods.calculateTrip [{\"#129\":[\"52.5,13.4\",null]}]"))
        // The preview screen only appears after the host's clock moves on by 300.
        host.run("wait 300")
        assertEquals("RoutePreviewScreen", top)
        // The query part of a geo URI is searched with "+" decoded as a space; a bare word
        // searches the same way.
        host.run("intent geo:0,0?q=pizza+place")
        assertTrue(said("dart <- com.here.app.wego.auto/callback intentSearch {\"query\":\"pizza place\"}"))
        host.run("intent pizza")
        assertTrue(said("dart <- com.here.app.wego.auto/callback intentSearch {\"query\":\"pizza\"}"))
        host.run("wait 300")
        // Two search results give a list rather than a preview.
        assertEquals("PlaceListScreen", top)
    }
}
