package com.here.audio_mapper_plugin

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.provider.Settings
import android.speech.tts.TextToSpeech
import com.here.app.wego.host.Host
import java.io.File
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.util.DataSource

/** Robolectric's media player lacks playback params (native); the spatial encoders set the speech speed on them. */
@Implements(MediaPlayer::class)
class MediaPlayerWithParams : ShadowMediaPlayer() {
    @Implementation
    protected fun getPlaybackParams(): PlaybackParams = PlaybackParams()
}

/**
 * The audio plugin as the app's engine attaches it, driven by the host's send steps on its pigeon
 * channels; Robolectric's text-to-speech, media player and audio manager play Android's part.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MediaPlayerWithParams::class])
class AudioMapperPluginTest {
    private val api = "dev.flutter.pigeon.audio_mapper_plugin.AudioMapperPluginNativeApi"
    private val toDart = "dart <- dev.flutter.pigeon.audio_mapper_plugin.AudioMapperPluginFlutterApi."
    private val app = RuntimeEnvironment.getApplication()
    private val audio get() = app.getSystemService(AudioManager::class.java)!!
    private val played = mutableListOf<DataSource>()
    private val players = mutableListOf<ShadowMediaPlayer>()
    private lateinit var host: Host

    @Before
    fun setUp() {
        val ttsService = ComponentName(GOOGLE_TTS, "$GOOGLE_TTS.Service")
        shadowOf(app.packageManager).addServiceIfNotPresent(ttsService)
        shadowOf(app.packageManager).addIntentFilterForService(ttsService,
            IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        Settings.Secure.putString(app.contentResolver, Settings.Secure.TTS_DEFAULT_SYNTH, GOOGLE_TTS)
        ShadowMediaPlayer.setMediaInfoProvider { played += it; ShadowMediaPlayer.MediaInfo(200, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        host = Host()
    }

    @After
    fun tearDown() = host.finish()

    /** A send step on the method's channel; the reply printed for it. */
    private fun send(method: String, json: String = ""): String {
        host.run("send $api.$method $json")
        return host.lines.last { it.startsWith("reply") || it == "no reply" }
    }

    /** The Flutter API methods that native code called, in order. */
    private fun heard() = host.lines.filter { it.startsWith(toDart) }.map { it.removePrefix(toDart).substringBefore(' ') }

    private fun tts() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    private fun ttsStarts(status: Int = TextToSpeech.SUCCESS) {
        tts().onInitListener.onInit(status)
        host.idle()
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            host.idle()
        }
    }

    private fun raw(id: Int) = DataSource.toDataSource(app, Uri.parse("android.resource://${app.packageName}/$id"))

    @Test
    fun openingTheAppAttachesThePluginWithSpeechCleanupAndMusicVolumeKeys() {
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
        host.run("phone")
        ttsStarts()
        assertEquals(listOf("onEngineInitialised"), heard())
        assertEquals("""reply [["$GOOGLE_TTS"]]""", send("getEngines"))
        assertEquals("""reply ["$GOOGLE_TTS"]""", send("getDefaultEngine"))
        assertEquals("reply [[]]", send("getLanguages"))
        ShadowTextToSpeech.addLanguageAvailability(Locale("en", "US", "POSIX"))
        assertEquals("reply [true]", send("isLanguageAvailable", """["en-US"]"""))
        assertEquals("reply [false]", send("isLanguageAvailable", """["fr-FR"]"""))
        assertEquals("reply [true]", send("setLanguage", """["en-US"]"""))
        assertEquals(Locale.US, tts().currentLanguage)
        assertEquals("reply [true]", send("setSpeechRate", "[1.5]"))
        assertEquals("reply [true]", send("setSpeechPitch", "[0.8]"))
        val first = ShadowTextToSpeech.getLastTextToSpeechInstance()
        assertEquals("reply [null]", send("setEngine", """["com.other.tts"]"""))
        assertTrue(first !== ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertEquals("reply [null]", send("checkAndRefreshTTSEngine"))
        assertEquals(listOf("onEngineInitialised", "onEngineInitialised"), heard())
    }

    @Test
    fun speechRateAndPitchRanges() {
        host.run("phone")
        ttsStarts()
        assertEquals(listOf("[true]", "[true]", "[false]", "[false]"),
            listOf("0.5", "2.0", "0.49", "2.1").map { send("setSpeechRate", "[$it]").removePrefix("reply ") })
        assertEquals(listOf("[true]", "[true]", "[false]", "[false]"),
            listOf("0.0", "1.0", "-0.1", "1.2").map { send("setSpeechPitch", "[$it]").removePrefix("reply ") })
    }

    @Test
    fun callsWaitForTheSpeechEngineAndAfterItFailsOnlyTheAllowedOnesAnswer() {
        host.run("phone")
        assertEquals("no reply", send("getDefaultEngine"))
        ttsStarts()
        assertEquals("""reply ["$GOOGLE_TTS"]""", host.lines.last { it.startsWith("reply") })

        send("setEngine", """["com.other.tts"]""")
        ttsStarts(TextToSpeech.ERROR)
        assertEquals(listOf("onEngineInitialised", "onTTSInitialisationFailed"), heard())
        assertTrue(send("setSpeechRate", "[1.0]").startsWith("""reply ["PIGEON_TTS_ENGINE_ERROR""""))
        assertEquals("reply [null]", send("setPlayBeepOnCall", "[true]"))
        assertEquals("reply [true]", send("playAudioAlert", """[{"#129":1},false,false]"""))
    }

    @Test
    fun voiceCuesSpeakWithFocusAndStopReleasesIt() {
        host.run("phone")
        ttsStarts()
        send("startNavigation")
        assertEquals("reply [true]", send("play", """["o1","m1",120.0,"Turn left",true,null,null]"""))
        assertEquals("Turn left", tts().lastSpokenText)
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, shadowOf(audio).lastAudioFocusRequest.durationHint)
        assertEquals("reply [null]", send("playAlert", """["Speed camera ahead",true,null,null]"""))
        assertEquals("Speed camera ahead", tts().lastSpokenText)
        assertEquals("reply [null]", send("stopPlayback"))
        assertTrue(tts().isStopped)
        assertTrue(shadowOf(audio).lastAbandonedAudioFocusRequest != null)
        assertEquals(listOf("onEngineInitialised", "onStart", "onComplete", "onStart", "onComplete", "onComplete"), heard())
        assertEquals("reply [null]", send("endNavigation", "[true]"))
    }

    @Test
    fun focusGrantedLateSpeaksTheWaitingCue() {
        host.run("phone")
        ttsStarts()
        send("startNavigation")
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_DELAYED)
        assertEquals("reply [true]", send("play", """[null,"m1",null,"Keep right",true,null,null]"""))
        assertNull(tts().lastSpokenText)
        shadowOf(audio).lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertEquals("Keep right", tts().lastSpokenText)
    }

    @Test
    fun spatialCueIsSynthesisedPlayedAndPannedByAzimuth() {
        host.run("phone")
        ttsStarts()
        send("setAudioQueue", "[true]")
        send("startNavigation")
        Thread.sleep(200) // the encoder is built on its own thread
        // The mapper takes play's speechRate as the cue's starting azimuth (0: ahead).
        assertEquals("reply [true]", send("play", """[null,"m1",null,"Turn right",false,0.0,true]"""))
        waitUntil { tts().lastSynthesizeToFile != null && tts().utteranceProgressListener != null }
        val cue = tts().lastSynthesizeToFile
        assertEquals("Turn right", tts().lastSynthesizeToFileText)
        ShadowMediaMetadataRetriever.addMetadata(cue.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "700")
        tts().utteranceProgressListener.onDone(cue.name)
        waitUntil { "onStart" in heard() }
        assertTrue(host.lines.contains("${toDart}onSpatialAudioSynthesizatorDone [700]"))
        val player = players.last()
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        send("notifyAzimuth", "[90.0,false]")
        waitUntil { player.leftVolume < 1f }
        assertEquals(listOf(0.38f, 0.92f), listOf(player.leftVolume, player.rightVolume).map { Math.round(it * 100) / 100f })
    }

    @Test
    fun soundAlertsPlayTheirRawSoundsAndACallGetsABeepInsteadOfSpeech() {
        host.run("phone")
        ttsStarts()
        val sounds = listOf(R.raw.speeding_beep, R.raw.reroute_sound, R.raw.ios_speedcam_beep22k, R.raw.truck_restriction)
        sounds.forEachIndexed { type, sound ->
            assertEquals("reply [true]", send("playAudioAlert", """[{"#129":$type},false,false]"""))
            assertEquals(raw(sound), played.last())
        }
        audio.mode = AudioManager.MODE_IN_CALL
        send("setPlayBeepOnCall", "[true]")
        assertEquals("reply [false]", send("play", """[null,"m1",null,"Turn left",true,null,null]"""))
        assertEquals(raw(R.raw.maneuver_beep), played.last())
        assertNull(tts().lastSpokenText)
    }

    @Test
    fun routingSettingsChangeVolumeKeysOutputDeviceAndSpatialChoice() {
        host.run("phone")
        ttsStarts()
        val activity = host.activity!!
        send("setVoiceGuidanceVolumeType", """[{"#130":1}]""")
        assertEquals(AudioManager.STREAM_VOICE_CALL, activity.volumeControlStream)
        send("setVoiceGuidanceVolumeType", """[{"#130":0}]""")
        assertEquals(AudioManager.STREAM_MUSIC, activity.volumeControlStream)

        send("setSpatialAudio", "[false]")
        send("startNavigation")
        assertEquals("reply [true]", send("play", """[null,"m1",null,"Turn left",false,30.0,null]"""))
        assertEquals("Turn left", tts().lastSpokenText)

        val headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO).build()
        shadowOf(audio).setAvailableCommunicationDevices(listOf(headset))
        send("playVoiceOverBluetooth", "[true]")
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_DELAYED)
        assertEquals("reply [true]", send("play", """[null,"m2",null,"Turn right",true,null,null]"""))
        assertEquals(headset, audio.communicationDevice)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        assertEquals(AudioAttributes.USAGE_VOICE_COMMUNICATION,
            shadowOf(audio).lastAudioFocusRequest.audioFocusRequest.audioAttributes.usage)
        assertEquals(AudioManager.STREAM_VOICE_CALL, activity.volumeControlStream)
        shadowOf(audio).lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertEquals("Turn right", tts().lastSpokenText)
        host.idle()
        assertNull(audio.communicationDevice)
        assertEquals(AudioManager.STREAM_MUSIC, activity.volumeControlStream)
        send("playVoiceOverBluetooth", "[false]") // the focus manager's choices last as long as the process
    }

    private companion object {
        const val GOOGLE_TTS = "com.google.android.tts"
    }
}
