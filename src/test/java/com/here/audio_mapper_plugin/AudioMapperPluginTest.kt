/*
 * Robolectric tests attach the audio plugin by opening the app through Host, then drive it with
 * send steps on its pigeon channels. They read back the printed reply line, the Dart-bound calls
 * that start with toDart, and the "speech:" and "sound:" lines the host's phone prints.
 * Robolectric shadows of TextToSpeech, AudioManager and MediaPlayer let the tests read engine
 * settings, fail engine start-up by calling the stored init listener with ERROR, and script audio
 * focus answers. Engine start-up, cache cleanup and synthesis run asynchronously, so tests use
 * host wait steps or poll with waitUntil before asserting. Each test builds its own Host and
 * finishes it in tearDown.
 */
package com.here.audio_mapper_plugin

import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Bundle
import android.speech.tts.TextToSpeech
import com.here.app.wego.host.Host
import com.here.app.wego.host.SpeechEngine.Companion.SPEECH_ENGINE
import io.flutter.embedding.engine.dart.DartExecutor
import java.io.File
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers

/**
 * The audio plugin as the app's engine attaches it, driven by the host's send steps on its pigeon
 * channels; the host's phone (its speech engine, media player and audio manager) plays Android's part.
 */
@RunWith(RobolectricTestRunner::class)
class AudioMapperPluginTest {
    private val api = "dev.flutter.pigeon.audio_mapper_plugin.AudioMapperPluginNativeApi"
    private val toDart = "dart <- dev.flutter.pigeon.audio_mapper_plugin.AudioMapperPluginFlutterApi."
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the AudioManager again from the application.
     */
    private val audio get() = app.getSystemService(AudioManager::class.java)!!
    private val host = Host()

    @After
    fun tearDown() = host.finish()

    /** A send step on the method's channel; the reply printed for it. */
    private fun send(method: String, json: String = ""): String {
        host.run("send $api.$method $json")
        // Takes the last reply line in the whole log, so each call assumes its own step printed
        // the newest one. The line is "no reply" while the plugin is still holding the call, as
        // before the speech engine has started.
        return host.lines.last { it.startsWith("reply") || it == "no reply" }
    }

    /** The Flutter API methods that native code called, in order. */
    private fun heard() = host.lines.filter { it.startsWith(toDart) }.map { it.removePrefix(toDart).substringBefore(' ') }

    /** A message that Dart sends right before the next one: the phone gets no time to act on it. */
    private fun sendAtOnce(method: String, json: String) =
        (host.messenger as DartExecutor).sendFromDart("$api.$method", Host.HostCodec.encodeMessage(Host.parseJson(json)), null)

    /**
     * Follows the newest TextToSpeech instance, so after setEngine it reads the replacement
     * engine, not the first one.
     */
    private fun tts() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    /** The rate (percent) that the speech engine speaks at. */
    private fun speechRate() =
        ReflectionHelpers.getField<Bundle>(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams").getInt("rate")

    /** Opens the app and lets the phone's speech engine start. */
    private fun openWithEngine() {
        host.run("phone")
        host.run("wait 200")
    }

    private fun waitUntil(condition: () -> Boolean) {
        // Polls every 10 ms and fails with "timed out" once 5 seconds have passed without the
        // condition holding.
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            host.waitFor(10)
        }
    }

    private fun printed(line: String) = line in host.lines

    @Test
    fun openingTheAppAttachesThePluginWithSpeechCleanupAndMusicVolumeKeys() {
        // A leftover cue file in the cache directory, which opening the app deletes
        // asynchronously, hence the waitUntil.
        val stale = File(app.cacheDir, "temp_audio_cue42.mp3").apply { writeText("old") }
        host.run("phone")
        assertTrue(host.engine!!.plugins.has(AudioMapperPlugin::class.java))
        assertTrue(host.engine!!.dartExecutor.hasHandler("$api.play"))
        assertTrue(tts().onInitListener != null)
        waitUntil { !stale.exists() }
        assertEquals(AudioManager.STREAM_MUSIC, host.activity!!.volumeControlStream)
    }

    @Test
    fun voiceSettingsAnswerFromTheSpeechEngine() {
        openWithEngine()
        // Engine start-up is reported to Dart exactly once after opening.
        assertEquals(listOf("onEngineInitialised"), heard())
        assertEquals("""reply [["$SPEECH_ENGINE"]]""", send("getEngines"))
        assertEquals("""reply ["$SPEECH_ENGINE"]""", send("getDefaultEngine"))
        assertTrue(send("getLanguages").startsWith("""reply [["en-US","en-GB","""))
        assertEquals("reply [true]", send("isLanguageAvailable", """["en-US"]"""))
        assertEquals("reply [false]", send("isLanguageAvailable", """["ja-JP"]"""))
        assertEquals("reply [true]", send("setLanguage", """["en-US"]"""))
        assertEquals(Locale.US, tts().currentLanguage)
        // Only a language and country match counts as set.
        assertEquals("reply [false]", send("setLanguage", """["en-IE"]"""))
        assertEquals("reply [true]", send("setSpeechRate", "[1.5]"))
        assertEquals("reply [true]", send("setSpeechPitch", "[0.8]"))
        val first = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // setEngine builds a new TextToSpeech instance, and checkAndRefreshTTSEngine starts one
        // too. That gives three onEngineInitialised calls in all once the wait has run.
        assertEquals("reply [null]", send("setEngine", """["com.other.tts"]"""))
        assertTrue(first !== ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertEquals("reply [null]", send("checkAndRefreshTTSEngine"))
        host.run("wait 200")
        assertEquals(listOf("onEngineInitialised", "onEngineInitialised", "onEngineInitialised"), heard())
    }

    @Test
    fun speechRateAndPitchRanges() {
        openWithEngine()
        // The bounds are inclusive: the rate accepts 0.5 and 2.0 but rejects 0.49 and 2.1, and the
        // pitch accepts 0.0 and 1.0 but rejects -0.1 and 1.2.
        assertEquals(listOf("[true]", "[true]", "[false]", "[false]"),
            listOf("0.5", "2.0", "0.49", "2.1").map { send("setSpeechRate", "[$it]").removePrefix("reply ") })
        assertEquals(listOf("[true]", "[true]", "[false]", "[false]"),
            listOf("0.0", "1.0", "-0.1", "1.2").map { send("setSpeechPitch", "[$it]").removePrefix("reply ") })
    }

    @Test
    fun callsWaitForTheSpeechEngineAndAfterItFailsOnlyTheAllowedOnesAnswer() {
        host.run("phone")
        // Sent before the engine has started, the call is held without a reply. The 200 ms wait
        // lets start-up finish and answer it.
        assertEquals("no reply", send("getDefaultEngine"))
        host.run("wait 200")
        assertEquals("""reply ["$SPEECH_ENGINE"]""", host.lines.last { it.startsWith("reply") })

        send("setEngine", """["com.other.tts"]""")
        // Fails the replacement engine's start-up by hand, and idle runs the work that this posts.
        tts().onInitListener.onInit(TextToSpeech.ERROR)
        host.idle()
        assertEquals(listOf("onEngineInitialised", "onTTSInitialisationFailed"), heard())
        // After the failure, engine-bound calls such as setSpeechRate answer with the
        // PIGEON_TTS_ENGINE_ERROR code, while beep-on-call and sound alerts still answer normally.
        assertTrue(send("setSpeechRate", "[1.0]").startsWith("""reply ["PIGEON_TTS_ENGINE_ERROR""""))
        assertEquals("reply [null]", send("setPlayBeepOnCall", "[true]"))
        assertEquals("reply [true]", send("playAudioAlert", """[{"#129":1},false,false]"""))
    }

    @Test
    fun callsWaitingWhenTheSpeechEngineFailsAreAnswered() {
        host.run("phone")
        assertEquals("no reply", send("getDefaultEngine"))
        assertEquals("no reply", send("setPlayBeepOnCall", "[true]"))
        tts().onInitListener.onInit(TextToSpeech.ERROR)
        host.idle()
        val replies = host.lines.filter { it.startsWith("reply") }
        // Both held calls are answered when start-up fails, in the order sent: the engine call
        // with the error and setPlayBeepOnCall with null.
        assertEquals(2, replies.size)
        assertTrue(replies[0].startsWith("""reply ["PIGEON_TTS_ENGINE_ERROR""""))
        assertEquals("reply [null]", replies[1])
    }

    @Test
    fun voiceCuesSpeakWithFocusAndStopReleasesIt() {
        openWithEngine()
        send("startNavigation")
        assertEquals("reply [true]", send("play", """["o1","m1",120.0,"Turn left",true,null,null]"""))
        assertTrue(printed("speech: Turn left"))
        // A voice cue asks for transient focus that lets other audio duck.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, shadowOf(audio).lastAudioFocusRequest.durationHint)
        assertEquals("reply [null]", send("playAlert", """["Speed camera ahead",true,null,null]"""))
        assertTrue(printed("speech: Speed camera ahead"))
        assertEquals("reply [null]", send("stopPlayback"))
        assertTrue(tts().isStopped)
        assertTrue(shadowOf(audio).lastAbandonedAudioFocusRequest != null)
        // Each spoken text gives onStart then onComplete, and stopPlayback adds one more
        // onComplete after the two pairs.
        assertEquals(listOf("onEngineInitialised", "onStart", "onComplete", "onStart", "onComplete", "onComplete"), heard())
        assertEquals("reply [null]", send("endNavigation", "[true]"))
    }

    @Test
    fun aCueAfterAnAlertThatGotNoFocusOrWasStoppedIsSpoken() {
        openWithEngine()
        send("startNavigation")
        // The alert's focus request is refused; focus is then granted again so that the next cue
        // can be checked for being spoken anyway.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        send("playAlert", """["Speed camera ahead",true,null,null]""")
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        send("play", """[null,"m1",null,"Turn left",true,null,null]""")
        assertTrue(printed("speech: Turn left"))
        // Dart stops playback while an alert is being spoken, then navigates again.
        sendAtOnce("playAlert", """["Speed camera ahead",true,null,null]""")
        send("stopPlayback")
        send("startNavigation")
        send("play", """[null,"m2",null,"Turn right",true,null,null]""")
        assertTrue(printed("speech: Turn right"))
    }

    @Test
    fun focusGrantedLateSpeaksTheWaitingCue() {
        openWithEngine()
        send("startNavigation")
        // With focus delayed, play still replies true but nothing is spoken until the stored focus
        // listener receives GAIN.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_DELAYED)
        assertEquals("reply [true]", send("play", """[null,"m1",null,"Keep right",true,null,null]"""))
        assertNull(tts().lastSpokenText)
        shadowOf(audio).lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(printed("speech: Keep right"))
    }

    @Test
    fun spatialCueIsSynthesisedPlayedAndPannedByAzimuth() {
        openWithEngine()
        // The audio queue is turned on before the spatial cue, which is synthesised to a file
        // instead of spoken directly.
        send("setAudioQueue", "[true]")
        send("startNavigation")
        // The mapper takes play's speechRate as the cue's starting azimuth (0: ahead).
        assertEquals("reply [true]", send("play", """[null,"m1",null,"Turn right at the next junction",false,0.0,true]"""))
        waitUntil { "onStart" in heard() }
        assertEquals("Turn right at the next junction", tts().lastSynthesizeToFileText)
        val cue = tts().lastSynthesizeToFile.name
        // The cue's length in milliseconds is the text between the brackets of the synthesis-done
        // call, and the player's sound line must show the same value.
        val duration = host.lines.single { it.startsWith("${toDart}onSpatialAudioSynthesizatorDone [") }.substringAfter('[').substringBefore(']')
        assertTrue(printed("sound: $cue ($duration ms)"))
        send("notifyAzimuth", "[90.0,false]")
        // The pan is applied asynchronously after notifyAzimuth, so the test polls for the line
        // with the gains it expects.
        waitUntil { printed("sound: $cue left 0.38 right 0.92") }
    }

    @Test
    fun panningBeforeAnySpatialCueAndVoiceCuesAfterOneKeepTheirSettings() {
        openWithEngine()
        send("startNavigation")
        // With no spatial cue yet, notifyAzimuth still replies null.
        assertEquals("reply [null]", send("notifyAzimuth", "[90.0,false]"))
        send("setSpeechRate", "[1.5]")
        send("play", """[null,"m1",null,"Turn right at the next junction",false,0.0,true]""")
        waitUntil { "onSpatialAudioSynthesizatorDone" in heard() }
        send("play", """[null,"m2",null,"Turn left",true,null,null]""")
        assertTrue(printed("speech: Turn left"))
        // The speech rate set before the spatial cue is still 150 for the voice cue spoken after
        // it.
        assertEquals(150, speechRate())
    }

    @Test
    fun aSpatialCueReleasesThePlayerOfOneStillPreparing() {
        openWithEngine()
        send("startNavigation")
        send("play", """[null,"m1",null,"Turn right",false,0.0,true]""")
        val end = System.currentTimeMillis() + 5000
        // Polls the shadow every 2 ms, for up to 5 seconds, until the first cue's synthesis file
        // exists.
        while (tts().lastSynthesizeToFile == null) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(2)
        }
        val first = tts().lastSynthesizeToFile
        // The phone takes a second to prepare the first cue's file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.absolutePath), ShadowMediaPlayer.MediaInfo(650, 1000))
        host.run("wait 300")
        send("play", """[null,"m2",null,"Then keep left",false,0.0,true]""")
        host.run("wait 1500")
        assertTrue(host.lines.any { it.startsWith("sound: ${tts().lastSynthesizeToFile.name} (") })
        // The first cue's file is never played, so its player was released before it finished
        // preparing.
        assertTrue(host.lines.none { it.startsWith("sound: ${first.name}") })
    }

    @Test
    fun soundAlertsPlayTheirRawSoundsAndACallGetsABeepInsteadOfSpeech() {
        openWithEngine()
        // The list index is the alert type sent. For example, type 2 must play
        // ios_speedcam_beep22k.
        listOf("speeding_beep", "reroute_sound", "ios_speedcam_beep22k", "truck_restriction").forEachIndexed { type, sound ->
            assertEquals("reply [true]", send("playAudioAlert", """[{"#129":$type},false,false]"""))
            assertTrue(host.lines.last { it.startsWith("sound:") }.startsWith("sound: $sound ("))
        }
        audio.mode = AudioManager.MODE_IN_CALL
        send("setPlayBeepOnCall", "[true]")
        // During a call with beep-on-call set, play replies false and plays the maneuver beep
        // instead of speaking.
        assertEquals("reply [false]", send("play", """[null,"m1",null,"Turn left",true,null,null]"""))
        assertTrue(host.lines.any { it.startsWith("sound: maneuver_beep (") })
        assertTrue(host.lines.none { it.startsWith("speech:") })
    }

    @Test
    fun routingSettingsChangeVolumeKeysOutputDeviceAndSpatialChoice() {
        openWithEngine()
        val activity = host.activity!!
        send("setVoiceGuidanceVolumeType", """[{"#130":1}]""")
        // Volume type 1 moves the volume keys to the voice call stream, and 0 returns them to
        // music.
        assertEquals(AudioManager.STREAM_VOICE_CALL, activity.volumeControlStream)
        send("setVoiceGuidanceVolumeType", """[{"#130":0}]""")
        assertEquals(AudioManager.STREAM_MUSIC, activity.volumeControlStream)

        send("setSpatialAudio", "[false]")
        send("startNavigation")
        assertEquals("reply [true]", send("play", """[null,"m1",null,"Turn left",false,30.0,null]"""))
        // With spatial audio off, a cue sent with spatial arguments is spoken as ordinary speech.
        assertTrue(printed("speech: Turn left"))

        host.run("bluetooth Headset")
        send("playVoiceOverBluetooth", "[true]")
        // Delaying focus keeps the cue waiting, so the Bluetooth routing it set up can be checked
        // before it is spoken.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_DELAYED)
        assertEquals("reply [true]", send("play", """[null,"m2",null,"Turn right",true,null,null]"""))
        assertEquals("Headset", audio.communicationDevice?.productName)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        assertEquals(AudioAttributes.USAGE_VOICE_COMMUNICATION,
            shadowOf(audio).lastAudioFocusRequest.audioFocusRequest.audioAttributes.usage)
        assertEquals(AudioManager.STREAM_VOICE_CALL, activity.volumeControlStream)
        shadowOf(audio).lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(printed("speech: Turn right (on Headset)"))
        host.idle()
        // Once the speech is done and idle has run, the communication device is cleared and the
        // volume keys return to music.
        assertNull(audio.communicationDevice)
        assertEquals(AudioManager.STREAM_MUSIC, activity.volumeControlStream)
        send("playVoiceOverBluetooth", "[false]") // the focus manager's choices last as long as the process
    }
}
