/*
 * Robolectric tests of the foreground services and notifications that the Flutter UI starts over
 * method channels. setUp opens the phone side for every test. Each test then sends host commands:
 * "call <channel> <method> <json>", "notifications" to list active notifications and foreground
 * services, and "tap <id> [action]". It checks the printed lines, including the messages sent back
 * to Dart on each plugin's callback channel. Location permission gates the guidance service, and
 * the battery tests vary which settings activity the package manager knows.
 */
package com.here.app.wego

import android.Manifest
import android.content.ComponentName
import androidx.car.app.navigation.NavigationManager
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.navigation.TestNavigationManager
import com.here.app.wego.auto.common.NavigationManagerHandler
import com.here.app.wego.host.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    private val host = Host(out = {})
    private val guidance = "com.here.app.wego.guidance_service_plugin"
    /**
     * Actions are written as id#label. The notification shows the labels (Stop, Mute), while a tap
     * reports the id (stop, mute) to Dart.
     */
    private val guidanceStart = "call $guidance/main startForegroundService " +
        """{"title":"Guidance","content":"Turn left","subtext":"ETA 12:30","color":"#0F1621","actions":["stop#Stop","mute#Mute"]}"""

    /**
     * True if any recorded line begins with the prefix. Lines build up over the whole test unless
     * a test clears them.
     */
    private fun printed(prefix: String) = host.lines.any { it.startsWith(prefix) }

    private fun grant(vararg permissions: String) =
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    @Before
    fun setUp() {
        host.run("phone")
    }

    @After
    fun tearDown() = host.finish()

    @Test
    fun guidanceServiceRunsInTheForegroundUntilStopped() {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // The car session's navigation, as WeGoCarSession makes it.
        val car = TestCarContext.createCarContext(RuntimeEnvironment.getApplication())
        // The navigation handler exists so the test can later check that stopping guidance ended
        // navigation on this car context.
        NavigationManagerHandler.createInstance(car, null)
        host.run(guidanceStart)
        host.run("notifications")
        assertTrue(printed("dart <- $guidance/callback onStarted"))
        // The labels Stop and Mute are the parts after # in guidanceStart.
        assertTrue(printed("notification 1 channel=GUIDANCE_CHANNEL title=Guidance text=Turn left actions=[Stop,Mute] ongoing=true"))
        assertTrue(printed("foreground service GuidanceService notification 1"))

        host.run("call $guidance/main stopForegroundService")
        assertTrue(printed("dart <- $guidance/callback onStopped"))
        assertTrue(printed("system: stopped .GuidanceService"))
        // Clearing lets the checks below see only the fresh listing and not the one printed before
        // the stop.
        host.lines.clear()
        host.run("notifications")
        assertFalse(printed("notification 1 ") || printed("foreground service GuidanceService"))
        // Stopping guidance ended navigation exactly once on the car's NavigationManager.
        assertEquals(1, (car.getCarService(NavigationManager::class.java) as TestNavigationManager).navigationEndedCount)
        // Cleans up the handler created above so it does not carry over into later tests.
        NavigationManagerHandler.getInstance()?.clean()
    }

    @Test
    fun guidanceServiceNeedsTheLocationPermission() {
        // Without location permission the call still answers success, but the service neither
        // starts nor reports onStarted.
        host.run(guidanceStart)
        assertTrue(printed("startForegroundService: success"))
        assertFalse(printed("dart <- $guidance/callback onStarted"))
        assertFalse(printed("system: started .GuidanceService"))
    }

    @Test
    fun tappedActionReachesDartWithItsId() {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        host.run(guidanceStart)
        // Tapping the Mute action on notification 1 sends its id, "mute", to Dart.
        host.run("tap 1 Mute")
        assertTrue(printed("dart <- $guidance/callback onAction \"mute\""))
    }

    @Test
    fun mapDownloadServiceRunsInTheForegroundUntilStopped() {
        val plugin = "com.here.app.wego.map_download_service_plugin"
        // The channel named in the JSON becomes the notification's channel, and this service's
        // notification has id 2.
        host.run("""call $plugin/main startForegroundService {"channel":"MAPS","title":"Downloading","content":"40%"}""")
        host.run("notifications")
        assertTrue(printed("dart <- $plugin/callback onStarted"))
        assertTrue(printed("notification 2 channel=MAPS title=Downloading text=40% actions=[] ongoing=true"))
        assertTrue(printed("foreground service MapDownloaderService notification 2"))

        host.run("call $plugin/main stopForegroundService")
        assertTrue(printed("dart <- $plugin/callback onStopped"))
        assertTrue(printed("system: stopped .MapDownloaderService"))
    }

    @Test
    fun trackingServiceRunsInTheForegroundUntilStopped() {
        val plugin = "com.here.app.wego.tracking_foreground_service_plugin"
        host.run("""call $plugin/main startForegroundService {"channel":"TRACKING","title":"Tracking","content":"On"}""")
        host.run("notifications")
        assertTrue(printed("dart <- $plugin/callback onStarted"))
        assertTrue(printed("foreground service TrackingForegroundService notification 4"))

        host.run("call $plugin/main stopForegroundService")
        assertTrue(printed("dart <- $plugin/callback onStopped"))
        // The tracking service's class is in the tracking subpackage, which is why its stopped
        // line differs from the others.
        assertTrue(printed("system: stopped .tracking.TrackingForegroundService"))
    }

    @Test
    fun notificationIsShownTappedAndHidden() {
        grant(Manifest.permission.POST_NOTIFICATIONS)
        val channel = "com.here.app.wego.notification"
        // dismissible false shows up as ongoing=true in the listing.
        host.run("""call $channel/main showNotification {"id":7,"channel_id":"traffic","channel_name":"Traffic","title":"Jam","message":"A9","dismissible":false}""")
        host.run("notifications")
        assertTrue(printed("notification 7 channel=traffic title=Jam text=A9 actions=[] ongoing=true"))

        // The tap sends the notification's channel_id to Dart and delivers notification_tapped to
        // MainActivity.
        host.run("tap 7")
        assertTrue(printed("dart <- $channel/callback onTap \"traffic\""))
        assertTrue(printed("system: MainActivity got notification_tapped"))

        // Notification 8 is hidden through hideNotification. Notification 7, tapped earlier, is
        // not listed either.
        host.run("""call $channel/main showNotification {"id":8,"channel_id":"offers","channel_name":"Offers","title":"Maps","message":"New","dismissible":true}""")
        host.run("""call $channel/main hideNotification {"id":8}""")
        host.lines.clear()
        host.run("notifications")
        assertFalse(printed("notification 7 ") || printed("notification 8 "))
    }

    @Test
    fun tapOnASecondNotificationCarriesItsOwnChannelId() {
        grant(Manifest.permission.POST_NOTIFICATIONS)
        val channel = "com.here.app.wego.notification"
        host.run("""call $channel/main showNotification {"id":7,"channel_id":"traffic","channel_name":"Traffic","title":"Jam","message":"A9"}""")
        host.run("""call $channel/main showNotification {"id":8,"channel_id":"offers","channel_name":"Offers","title":"Maps","message":"New"}""")
        host.run("tap 8")
        assertTrue(printed("dart <- $channel/callback onTap \"offers\""))
        // The same id shown again on another channel: its tap carries the new channel.
        host.run("""call $channel/main showNotification {"id":7,"channel_id":"offers","channel_name":"Offers","title":"Maps","message":"New"}""")
        host.lines.clear()
        host.run("tap 7")
        assertTrue(printed("dart <- $channel/callback onTap \"offers\""))
    }

    @Test
    fun batteryNotificationOpensTheBatterySettings() {
        val channel = "com.here.app.wego.battery_restrictions_plugin/main"
        // With no vendor battery screen registered, shouldDisableBatteryRestrictions answers
        // false.
        assertEquals("success false", host.call(channel, "shouldDisableBatteryRestrictions", null))
        host.run("call $channel showNotification")
        host.run("notifications")
        assertTrue(printed("notification 987373337 channel=BATTERY_CHANNEL"))

        host.run("tap 987373337")
        host.run("call $channel openSettings")
        // Both the tap and openSettings start the battery optimization settings screen, so the
        // line appears twice. The trailing space marks an intent with no data.
        assertEquals(2, host.lines.count { it == "system: started activity android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS " })
    }

    @Test
    fun batteryRestrictionsOnAMiuiPhoneUseItsHiddenAppsScreen() {
        val miui = ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity")
        // Once the package manager knows this activity, shouldDisableBatteryRestrictions answers
        // true and a tap on the battery notification opens this activity.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addActivityIfNotPresent(miui)
        val channel = "com.here.app.wego.battery_restrictions_plugin/main"
        assertEquals("success true", host.call(channel, "shouldDisableBatteryRestrictions", null))
        host.run("call $channel showNotification")
        host.run("tap 987373337")
        assertTrue(printed("system: started activity ${miui.className}"))
    }
}
