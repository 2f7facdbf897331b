/*
 * Robolectric tests of how the phone side starts, shares and ends its Flutter engine, and of what
 * the main channel answers. Opening runs the main entry point and registers the main and
 * notification handlers. Closing sends cleanup to Dart and destroys the engine, unless Android
 * Auto was registered through FlutterServicePlugin.configurationEngine. In that case only
 * disposeFlutterEngine for ANDROID_AUTO destroys it. Calls from native code to Dart made before
 * Dart sends onReady are held and delivered afterward.
 */
package com.here.app.wego

import android.content.Context
import android.util.Log
import com.here.app.wego.auto.common.FlutterLifecycleListener
import com.here.app.wego.host.Host
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PhoneStartTest {
    private val host = Host(out = {})
    private val main = "com.here.app.wego.MainActivity"

    @After
    fun tearDown() = host.finish()

    @Test
    fun openingAndClosingTheAppSharesAndThenDestroysTheEngine() {
        host.run("phone")
        val engine = host.engine!!
        // Exactly one entry point, main, has run on the engine.
        assertEquals(listOf("main"), engine.dartExecutor.executedEntrypoints)
        assertTrue(engine.dartExecutor.hasHandler(main))
        assertTrue(engine.dartExecutor.hasHandler("com.here.app.wego.notification/main"))
        // The app is in the foreground right after opening.
        assertEquals(false, WegoApplication.isPhoneAppInBackground)

        host.run("phone close")
        assertTrue(host.lines.any { it.startsWith("dart <- $main cleanup") })
        // Closing removes the engine from the cache under wego_service_engine as well as
        // destroying it.
        assertNull(FlutterEngineCache.getInstance().get("wego_service_engine"))
        assertTrue(engine.isDestroyed)
        // The background flag is checked only after a further wait following the close.
        host.run("wait 1000")
        assertEquals(true, WegoApplication.isPhoneAppInBackground)
    }

    @Test
    fun engineIsKeptWhileAndroidAutoStillUsesIt() {
        host.run("phone")
        val engine = host.engine!!
        // With Android Auto registered, closing the phone leaves the engine alive. Disposing the
        // Android Auto side is what destroys it.
        FlutterServicePlugin.configurationEngine(engine, RuntimeEnvironment.getApplication(), null, ExecutionType.ANDROID_AUTO)
        host.run("phone close")
        assertFalse(engine.isDestroyed)
        assertTrue(FlutterServicePlugin.isAndroidAutoRunning())
        FlutterServicePlugin.disposeFlutterEngine(ExecutionType.ANDROID_AUTO)
        assertTrue(engine.isDestroyed)
    }

    @Test
    fun onReadyDeliversWhatWasQueuedBeforeIt() {
        host.run("phone")
        // isBuildExpired sends a message to Dart. Before onReady that message is held, so no line
        // has been recorded yet.
        FlutterServicePlugin.isBuildExpired()
        assertFalse(host.lines.any { it.startsWith("dart <- $main isBuildExpired") })
        // onReady answers null and delivers the held message.
        assertEquals("success null", host.call(main, "onReady", null))
        assertTrue(host.lines.any { it.startsWith("dart <- $main isBuildExpired") })
    }

    @Test
    fun mainChannelAnswersAsItsCodeSays() {
        // The geo URI given at start comes back from getLaunchParamsJson as a JSON string nested
        // inside the JSON reply, hence the double escaping below.
        host.run("phone geo:52.5,13.4")
        var initialized = false
        FlutterServicePlugin.subscribeTo(object : FlutterLifecycleListener {
            override fun onFlutterInitialized() { initialized = true }
            override fun onFlutterCleanup() {}
            override fun onPermissionsGranted() {}
        })
        // flutterEngineStarted gets no reply, but it runs onFlutterInitialized on subscribed
        // listeners and sets isFlutterEngineInitAck.
        assertEquals("no reply", host.call(main, "flutterEngineStarted", null))
        assertTrue(initialized && FlutterServicePlugin.isFlutterEngineInitAck)
        assertEquals("success {\"width\":320,\"height\":470}", host.call(main, "displayMetrics", null))
        assertEquals("success \"{\\\"uri\\\":\\\"geo:52.5,13.4\\\"}\"", host.call(main, "getLaunchParamsJson", null))
        assertEquals("success true", host.call(main, "sendToBackground", null))
        assertEquals("success true", host.call(main, "launchUrlIntent", "https://example.com"))
        assertTrue(host.lines.contains("system: started activity android.intent.action.VIEW https://example.com"))
        assertEquals("success false", host.call(main, "checkRunAppWithAA", null))
        assertEquals("not implemented", host.call(main, "noSuchMethod", null))
    }

    @Test
    fun logWritesEachLevelInChunksAndRefusesAWrongOne() {
        host.run("phone")
        // A 1500-character WARNING message is logged under the tag "Dart" in two pieces of 1000
        // and 500 characters, each at Log.WARN.
        assertEquals("success null", host.call(main, "log", listOf("WARNING", "x".repeat(1500), "Dart")))
        val logged = ShadowLog.getLogsForTag("Dart")
        assertEquals(listOf(Log.WARN, Log.WARN), logged.map { it.type })
        assertEquals(listOf(1000, 500), logged.map { it.msg.length })
        // An unknown level name and a message that is not a string are both refused with "not
        // implemented".
        assertEquals("not implemented", host.call(main, "log", listOf("LOUD", "x", "Dart")))
        assertEquals("not implemented", host.call(main, "log", listOf("INFO", 1, "Dart")))
    }

    @Test
    fun installerAndRebootUseTheDevice() {
        // The install source is recorded so that getInstallerPackageName has a value to answer.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setInstallSourceInfo("com.here.app.wego", "com.android.vending", "com.android.vending")
        host.run("phone")
        assertEquals("success \"com.android.vending\"", host.call(main, "getInstallerPackageName", null))
        // reboot restarts the app by starting the ProcessPhoenix activity.
        host.call(main, "reboot", null)
        assertTrue(host.lines.any { it.startsWith("system: started activity com.jakewharton.processphoenix.ProcessPhoenix") })
    }

    @Test
    fun launchUrlIntentAnswersFalseWhenNothingHandlesIt() {
        // With activity checking on, nothing resolves the VIEW intent, so launchUrlIntent answers
        // false here, where mainChannelAnswersAsItsCodeSays got true.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        host.run("phone")
        assertEquals("success false", host.call(main, "launchUrlIntent", "https://example.com"))
    }

    @Test
    fun runningBothIsRefusedWhenThePreferenceForbidsIt() {
        // The stored preference forbids running both sides. checkRunAppWithAA answers false with
        // the phone side alone and true once Android Auto is registered.
        RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            .edit().putBoolean("flutter.can-run-app-android-auto-v1", false).commit()
        host.run("phone")
        assertEquals("success false", host.call(main, "checkRunAppWithAA", null))
        FlutterServicePlugin.configurationEngine(host.engine!!, RuntimeEnvironment.getApplication(), null, ExecutionType.ANDROID_AUTO)
        assertEquals("success true", host.call(main, "checkRunAppWithAA", null))
        FlutterServicePlugin.disposeFlutterEngine(ExecutionType.ANDROID_AUTO)
    }

    @Test
    fun startUpTimeIsTheTimeRecordedAtEngineCreation() {
        host.run("phone")
        assertNotNull(host.engine)
        val reply = host.send("dev.flutter.pigeon.here_wego.StartUpTimePigeonNativeApi.fetchStartUpTime", null)
        // The pigeon reply is a one-item list holding the startUpTime recorded when the engine was
        // created.
        assertEquals("reply [${StartUpTimePlugin.startUpTime}]", reply)
        assertTrue(StartUpTimePlugin.startUpTime > 0)
    }
}
