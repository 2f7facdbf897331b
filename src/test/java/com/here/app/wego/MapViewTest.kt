/*
 * Robolectric tests that open the phone side with host.run("phone") and then reach the map as Dart
 * would, through method calls and pigeon messages. Each test checks either the text of a reply,
 * such as "success …" or "no reply", or the lines the host recorded. It also counts the
 * SurfaceView children of the activity's content view to see how many maps exist and whether they
 * are shown. Tests that register the Android Auto side or set a car context undo it before they
 * end, so the next test starts without them.
 */
package com.here.app.wego

import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.car.app.hardware.CarHardwareManager
import androidx.car.app.testing.TestCarContext
import com.here.app.wego.auto.plugin.AndroidAutoPlugin
import com.here.app.wego.host.Host
import com.here.sdk.location.AndroidAutoManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MapViewTest {
    /**
     * A new Host for each test instance; tearDown finishes it after every test.
     */
    private val host = Host(out = {})
    private val main = "com.here.app.wego.MainActivity"
    private val map = "com.here.app.wego.map_view_controller"
    private val androidAuto = "dev.flutter.pigeon.here_wego.AndroidAutoFlutterApi"

    /**
     * Only direct children of android.R.id.content are looked at, so the counts below are of
     * SurfaceViews placed at that level. It throws if no activity is attached.
     */
    private fun mapViews() = host.activity!!.requireViewById<ViewGroup>(android.R.id.content).let { content ->
        (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<SurfaceView>()
    }

    @After
    fun tearDown() = host.finish()

    @Test
    fun initMapViewPutsTheMapInTheActivityAndAnswersItsId() {
        host.run("phone")
        val reply = host.call(main, "initMapView", null)
        // The expected reply is built from MainActivity.initializedMapViewId, so the test reads
        // back whatever id the activity stored rather than fixing a number.
        assertEquals("success ${MainActivity.initializedMapViewId}", reply)
        assertEquals(1, mapViews().size)
    }

    @Test
    fun secondInitMapViewAnswersTheSameIdWithoutAnotherMap() {
        host.run("phone")
        val first = host.call(main, "initMapView", null)
        // A second call must reuse the first view: both replies are equal and there is still
        // exactly one SurfaceView.
        assertEquals(first, host.call(main, "initMapView", null))
        assertEquals(1, mapViews().size)
    }

    @Test
    fun initMapViewWithNoActivityAttachedIsNotAnswered() {
        host.run("phone")
        // Registering the engine for Android Auto keeps it alive when the phone closes. The
        // channel still answers calls, but there is no activity to hold a map, so the call gets no
        // reply. The Android Auto side is disposed at the end so it does not carry over into later
        // tests.
        FlutterServicePlugin.configurationEngine(host.engine!!, RuntimeEnvironment.getApplication(), null, ExecutionType.ANDROID_AUTO)
        host.run("phone close")
        assertEquals("no reply", host.call(main, "initMapView", null))
        FlutterServicePlugin.disposeFlutterEngine(ExecutionType.ANDROID_AUTO)
    }

    @Test
    fun loadTreesAddsTheAssetsPoints() {
        host.run("phone")
        host.call(main, "initMapView", null)
        host.run("""call $map loadTrees {"asset":"trees.zip"}""")
        // The loadTrees result only shows up in host.lines later, so the test waits before looking
        // for it.
        host.waitFor(500)
        // The expected source holds the three points from trees.zip; the third point has a species
        // but no height.
        assertTrue(host.lines.contains("loadTrees: success \"PointDataSource{name=TreesDataSource, points=[{species=Linden, height=18.0}, {species=Oak, height=21.5}, {species=Plane}]}\""))
    }

    @Test
    fun loadTreesWithAMissingAssetAnswersAnError() {
        host.run("phone")
        host.call(main, "initMapView", null)
        host.run("""call $map loadTrees {"asset":"missing.zip"}""")
        host.waitFor(500)
        // Only the start of the error line is checked, so the rest of the message may vary.
        assertTrue(host.lines.any { it.startsWith("loadTrees: error TressMethodCallHandler Error loadPoints") })
    }

    @Test
    fun phoneMapIsHiddenAndShownWhileAndroidAutoRuns() {
        host.run("phone")
        host.call(main, "initMapView", null)
        // send posts a raw pigeon message on the channel prefix plus the method name. hidePhoneMap
        // sets the single map to GONE, and showPhoneMap sets it back to VISIBLE.
        host.send("$androidAuto.hidePhoneMap", null)
        assertEquals(View.GONE, mapViews().single().visibility)
        host.send("$androidAuto.showPhoneMap", null)
        assertEquals(View.VISIBLE, mapViews().single().visibility)
    }

    @Test
    fun vehicleSensorsAreSwitchedWithTheCarsHardware() {
        host.run("phone")
        // As the car session does, with the hardware manager the car host gives.
        val hardware = object : CarHardwareManager {}
        // A test car context whose CarHardwareManager is replaced by the empty object above, so
        // the test can compare by identity what ends up in use.
        AndroidAutoPlugin.updateCarContext(TestCarContext.createCarContext(RuntimeEnvironment.getApplication()).apply {
            overrideCarService(CarHardwareManager::class.java, hardware)
        })
        // vehicleSensors is a static field, read by reflection with get(null), so its value is
        // shared across tests. After true it must be this exact hardware manager, and after false
        // it must be null.
        val sensors = AndroidAutoManager::class.java.getDeclaredField("vehicleSensors").apply { isAccessible = true }
        host.send("$androidAuto.onUseVehicleSensors", listOf(true))
        assertSame(hardware, sensors.get(null))
        host.send("$androidAuto.onUseVehicleSensors", listOf(false))
        assertNull(sensors.get(null))
        // Clearing the car context keeps the next test from seeing this one's.
        AndroidAutoPlugin.updateCarContext(null)
    }
}
