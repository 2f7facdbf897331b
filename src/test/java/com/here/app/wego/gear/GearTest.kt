/*
 * Robolectric tests drive the watch link through a Host that opens and closes the phone app, calls
 * methods on the main channel and records every printed line in host.lines. The assertions count
 * those lines, check the watch's connection state in SimulatedWatch, and look for a notification
 * id among the active notifications. setUp clears a private static GearHelper field by reflection
 * and resets GearService and SimulatedWatch, so no connection or helper carries over between
 * tests. tearDown finishes the host.
 */
package com.here.app.wego.gear

import android.app.NotificationManager
import com.here.app.wego.host.Host
import com.samsung.android.sdk.accessory.SimulatedWatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The watch link as Dart uses it, with the simulated watch of the accessory SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
class GearTest {
    private val main = "com.here.app.wego.gear_notifications/main"
    /**
     * The host prints this prefix, followed by the method and its arguments, for each call that
     * native code makes to Dart on the callback channel.
     */
    private val toDart = "dart <- com.here.app.wego.gear_notifications/callback"
    private lateinit var host: Host

    @Before
    fun setUp() {
        // The helper and the SDK state are per process; each test is a fresh app.
        GearHelper::class.java.getDeclaredField("activeInstance").apply { isAccessible = true }.set(null, null)
        GearService.reset()
        SimulatedWatch.reset()
        host = Host()
    }

    @After
    fun tearDown() = host.finish()

    private fun send(message: String) {
        host.call(main, "sendMessage", mapOf("message" to message))
        // The 500 ms lets the asynchronous search, connection and delivery finish before a test
        // asserts on the printed lines.
        host.waitFor(500)
    }

    /**
     * Counts exact matches, so a repeated callback shows up. For example, two
     * deviceConnectedCallback true lines give 2.
     */
    private fun count(line: String) = host.lines.count { it == line }

    /** Whether the watch received the message (the first one may arrive twice: sent at once and again when the search connects). */
    private fun delivered(message: String) = "watch: received $message" in host.lines

    private fun gearNotificationShown() = RuntimeEnvironment.getApplication()
        .getSystemService(NotificationManager::class.java)!!.activeNotifications.any { it.id == 0xc923 }

    @Test
    fun pingAnswersSupportedAndConnectedOnTheCallbackChannel() {
        host.run("phone")
        host.run("call $main ping")
        // Before any message is sent, ping reports the link as supported but not connected, each
        // exactly once.
        assertEquals(1, count("$toDart supported true"))
        assertEquals(1, count("$toDart deviceConnectedCallback false"))
    }

    @Test
    fun openingTheAppBindsTheServiceWhichConnectsToTheWatchAndClosingDisconnects() {
        host.run("phone")
        assertTrue(gearNotificationShown())
        // The first message is what starts the search, so the connected callback is expected only
        // after it.
        send("{}")
        assertEquals(1, count("$toDart deviceConnectedCallback true"))
        assertTrue(SimulatedWatch.isConnected())
        host.run("phone close")
        assertFalse(SimulatedWatch.isConnected())
        assertFalse(gearNotificationShown())
    }

    @Test
    fun messagesReachTheWatchAndItsCommandsReachDart() {
        host.run("phone")
        send("""{"maneuver":"turn left"}""")
        assertTrue(delivered("""{"maneuver":"turn left"}"""))
        host.run("watch next")
        assertEquals(1, count("$toDart command \"next\""))
    }

    @Test
    fun theWatchsConnectionRequestReachesTheServiceThroughGearSafeReceiver() {
        SimulatedWatch.requestConnection(RuntimeEnvironment.getApplication())
        // The watch asks for the connection without the app being opened, and idle runs the
        // pending looper work so the broadcast reaches the service.
        host.idle()
        assertTrue(SimulatedWatch.isConnected())
        assertTrue(gearNotificationShown())
    }

    @Test
    fun noWatchFoundReportsDisconnectedAndALaterSearchFindsIt() {
        SimulatedWatch.setPresent(false)
        host.run("phone")
        send("a")
        host.run("call $main ping")
        assertEquals(1, count("$toDart deviceConnectedCallback false"))
        SimulatedWatch.setPresent(true)
        send("b")
        // The message sent while no watch was present is not resent once the watch appears; only
        // the later one arrives.
        assertFalse(delivered("a"))
        assertTrue(delivered("b"))
    }

    @Test
    fun sendingAfterTheLinkDroppedReconnectsAndDelivers() {
        host.run("phone")
        send("a")
        SimulatedWatch.disconnect()
        send("b")
        // Each new connection is reported again, so the reconnect after the drop makes the second
        // true callback.
        assertEquals(2, count("$toDart deviceConnectedCallback true"))
        assertTrue(delivered("b"))
    }

    @Test
    fun reopeningTheAppConnectsAgain() {
        host.run("phone")
        send("a")
        host.run("phone close")
        host.run("phone")
        send("b")
        assertEquals(2, count("$toDart deviceConnectedCallback true"))
        assertTrue(delivered("b"))
    }
}
