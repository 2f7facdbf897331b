package com.here.app.wego.host

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.speech.tts.TextToSpeech
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale

/**
 * The phone's speech engine (the one engine installed, [SPEECH_ENGINE]), as Android runs it for the
 * app: it starts a moment after the app creates it, speaks (each utterance starts and finishes as
 * the main looper runs; stop() interrupts one not yet finished), and writes a cue to a file that then
 * has a duration and finishes. Each text spoken is printed.
 */
@Implements(TextToSpeech::class)
class SpeechEngine : ShadowTextToSpeech() {
    /**
     * A handler of its own, so that stop() removes only the utterance steps posted here. The
     * engine's onInit and the written-file cues are posted on other handlers and still run.
     */
    private val speaking = Handler(Looper.getMainLooper())
    /**
     * Id of the utterance spoken and not yet done, or null. It is set even before onStart, so
     * stop() reports onStop for an utterance that was queued but not started.
     */
    private var utterance: String? = null

    @Implementation
    override fun __constructor__(context: Context?, listener: TextToSpeech.OnInitListener?, engine: String?, packageName: String?, useFallback: Boolean) {
        super.__constructor__(context, listener, engine, packageName, useFallback)
        // The engine's service connects, then reports that it started.
        Handler(Looper.getMainLooper()).postDelayed({ listener?.onInit(TextToSpeech.SUCCESS) }, ENGINE_DELAY_MS)
    }

    @Implementation
    override fun speak(text: CharSequence, queueMode: Int, params: Bundle?, utteranceId: String?): Int {
        val device = RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)!!.communicationDevice
        Host.running?.print("speech: $text" + (device?.let { " (on ${it.productName})" } ?: ""))
        // Robolectric's engine records the text; the utterance's progress is reported here, as
        // Robolectric reports it (onStart, then onDone), so that stop() can interrupt it.
        val result = super.speak(text, queueMode, params, null)
        if (result == TextToSpeech.SUCCESS && utteranceId != null) {
            utterance = utteranceId
            // onDone is posted from within the onStart task, so it always comes after onStart and
            // a stop() can fall between the two.
            speaking.post {
                utteranceProgressListener?.onStart(utteranceId)
                // Cleared before onDone, so a stop() made from the listener's onDone reports no
                // onStop.
                speaking.post { utterance = null; utteranceProgressListener?.onDone(utteranceId) }
            }
        }
        return result
    }

    /** As Android's engine does, stopping interrupts the utterance being spoken: onStop, no onDone. */
    @Implementation
    override fun stop(): Int {
        // Drops a pending onStart or onDone, so a stopped utterance never reports onDone.
        speaking.removeCallbacksAndMessages(null)
        // Cleared before onStop, so a stop() made from within onStop does not report it twice.
        utterance?.let { utterance = null; utteranceProgressListener?.onStop(it, true) }
        return super.stop()
    }

    @Implementation
    override fun synthesizeToFile(text: CharSequence, params: Bundle?, file: File, utteranceId: String?): Int {
        val result = super.synthesizeToFile(text, params, file, utteranceId)
        // For example, "Turn left" has 9 characters and lasts 585 ms.
        val duration = text.length * MS_PER_CHARACTER
        // Both the metadata retriever and the media player learn the duration, keyed by the file's
        // absolute path.
        ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "$duration")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(duration, 0))
        // This does not go through the speaking handler, so stop() does not cancel a file cue.
        Handler(Looper.getMainLooper()).postDelayed({
            utteranceProgressListener?.run { onStart(utteranceId); onDone(utteranceId) }
        }, ENGINE_DELAY_MS)
        return result
    }

    @Implementation
    override fun isLanguageAvailable(locale: Locale): Int = when {
        // For example, en-US gives LANG_COUNTRY_AVAILABLE, en-AU gives LANG_AVAILABLE, and ja-JP
        // gives LANG_NOT_SUPPORTED.
        LANGUAGES.any { it.language == locale.language && it.country == locale.country } -> TextToSpeech.LANG_COUNTRY_AVAILABLE
        LANGUAGES.any { it.language == locale.language } -> TextToSpeech.LANG_AVAILABLE
        else -> TextToSpeech.LANG_NOT_SUPPORTED
    }

    @Implementation
    protected fun getAvailableLanguages(): Set<Locale> = LANGUAGES.toSet()

    companion object {
        const val SPEECH_ENGINE = "com.google.android.tts"
        const val ENGINE_DELAY_MS = 100L
        private const val MS_PER_CHARACTER = 65
        private val LANGUAGES = listOf("en-US", "en-GB", "de-DE", "fr-FR", "es-ES", "it-IT").map(Locale::forLanguageTag)

        /** Installs the engine as the phone's default one; the media player learns its sounds' durations. */
        fun install() {
            val app = RuntimeEnvironment.getApplication()
            val service = ComponentName(SPEECH_ENGINE, "$SPEECH_ENGINE.Service")
            // TextToSpeech binds to the engine by finding a service for its intent action. The
            // intent filter and the default-engine setting make this package the one it picks.
            shadowOf(app.packageManager).addServiceIfNotPresent(service)
            shadowOf(app.packageManager).addIntentFilterForService(service,
                IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
            Settings.Secure.putString(app.contentResolver, Settings.Secure.TTS_DEFAULT_SYNTH, SPEECH_ENGINE)
            // The app's raw sounds last as long as their wave data (synthesized cues are added as written).
            ShadowMediaPlayer.setMediaInfoProvider { source -> ShadowMediaPlayer.MediaInfo(rawSoundMillis(nameOf(source)), 0) }
        }

        // Reads the string the DataSource was created from: a resource URI or a file path.
        fun nameOf(source: DataSource): String =
            ReflectionHelpers.getField(source, "dataSource")

        /** The duration of a 16-bit PCM wave resource (android.resource://<package>/<id>). */
        private fun rawSoundMillis(uri: String): Int =
            RuntimeEnvironment.getApplication().resources.openRawResource(uri.substringAfterLast('/').toInt()).use {
                // This reads the canonical 44-byte header: the byte rate is at offset 28 and the
                // data size at offset 40. For example, 88200 data bytes at 44100 bytes/s gives
                // 2000 ms. The multiplication is done in Long so that large sizes don't overflow.
                val header = ByteBuffer.wrap(it.readNBytes(44)).order(ByteOrder.LITTLE_ENDIAN)
                (header.getInt(40) * 1000L / header.getInt(28)).toInt()
            }
    }
}

/**
 * The phone's media player: Robolectric's, with playback params (native on Android). Each sound the
 * app starts is printed by its resource or file name, and each change of its left/right volume while
 * it plays (the spatial cue's panning).
 */
@Implements(MediaPlayer::class)
class SoundPlayer : ShadowMediaPlayer() {
    /**
     * Always a new PlaybackParams with default values.
     */
    @Implementation
    protected fun getPlaybackParams(): PlaybackParams = PlaybackParams()

    @Implementation
    override fun start() {
        super.start()
        Host.running?.print("sound: ${soundName()} (${mediaInfo.duration} ms)")
    }

    @Implementation
    override fun setVolume(left: Float, right: Float) {
        super.setVolume(left, right)
        // Changes made before start or while paused are not printed. Locale.ROOT keeps '.' as the
        // decimal separator whatever the default locale is.
        if (state == State.STARTED) Host.running?.print("sound: ${soundName()} left %.2f right %.2f".format(Locale.ROOT, left, right))
    }

    private fun soundName(): String {
        val source = SpeechEngine.nameOf(dataSource)
        // A resource URI ends in the numeric resource id, which is printed by its entry name.
        // Anything else is treated as a file path.
        return if (source.startsWith("android.resource:")) {
            RuntimeEnvironment.getApplication().resources.getResourceEntryName(source.substringAfterLast('/').toInt())
        } else {
            File(source).name
        }
    }
}
