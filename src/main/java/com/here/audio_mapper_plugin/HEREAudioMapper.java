package com.here.audio_mapper_plugin;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.here.audio_mapper_plugin.helpers.HEREAudioMapperError;
import com.here.audio_mapper_plugin.helpers.VoiceAssistant;
import com.here.audio_mapper_plugin.helpers.VoiceAssistantErrors;
import com.here.audio_mapper_plugin.interfaces.EncoderInterface;
import com.here.audio_mapper_plugin.interfaces.HEREAudioMapperInterface;
import com.here.audio_mapper_plugin.interfaces.VoiceAssistantInterface;
import com.here.audio_mapper_plugin.platformchannels.pigeons.AudioMapperPluginPigeonG;
import com.here.audio_mapper_plugin.spatial_audio.Encoder;
import com.here.audio_mapper_plugin.spatial_audio.EncoderType;
import com.here.audio_mapper_plugin.spatial_audio.LegacyEncoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Bridges encoder and voice-assistant callbacks to one HEREAudioMapperInterface listener and
 * routes cues through audio focus, with alerts taking precedence over normal voice commands.
 */
public class HEREAudioMapper implements EncoderInterface, VoiceAssistantInterface {

    static String FILE_NAME_PREFIX = "temp_audio_cue";
    private final String TAG = "HEREAudioMapper";
    /* Needed for getting the duration of an audio file */
    private final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    /**
     * A concurrent set because players are added on the play-file executor and removed from
     * MediaPlayer callbacks on other threads. Membership means "not yet released": whoever removes
     * a player first releases it, so it is never released twice.
     */
    private final Set<MediaPlayer> activeAlertPlayers = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final String alertUtteranceId = "alert_utterance_cue";
    /* Speech rate used while synthesising spatial audio cues */
    private final float SYNTHESIZER_SPEECH_RATE = 1.0f;
    private final Context context;
    private final int LONG_TEXT_WORD_COUNT = 7;
    private HEREAudioMapperInterface listener;
    /**
     * Holds at most one deferred command; a newer deferral overwrites an older one, so only the
     * latest voice command survives an alert.
     */
    private volatile Runnable pendingVoiceCommand;
    private boolean isSpatialAudioEnabled = true;
    private boolean isPlayBeepOnCallEnabled = true;
    private boolean isEncoderInitialized = false;
    private ExecutorService executorPlayFile;
    private ExecutorService executorSynthesisation;
    private ExecutorService executorInitEncoder;
    private ScheduledExecutorService executorPanning;
    private VoiceAssistant voiceAssistant;
    private static TextToSpeech tts;
    private EncoderType m1Encoder;
    private boolean isAudioQueueEnabled = false;
    private Boolean isAlertAudioCuePlaying = false;
    private static final String GOOGLE_TTS_ENGINE = "com.google.android.tts";

    @Override
    public void onError(EncoderType encoderType, String message) {
        releaseAudioFocus();

        /* Handling mpi.encoder listener */
        if (listener != null) listener.onError(this, HEREAudioMapperError.UNABLE_TO_PLAY_AUDIO);
    }

    @Override
    public void onError(VoiceAssistantErrors err) {
        /* Handling TextToSpeech listener */
        if (listener == null) return;
        switch (err) {
            case ERROR_INITIALISING_TTS_ENGINE:
                listener.onError(this, HEREAudioMapperError.ERROR_INITIALISING_TTS_ENGINE);
                break;
            case NO_TTS_ENGINE:
                listener.onError(this, HEREAudioMapperError.NO_TTS_ENGINE);
                break;
            default:
                listener.onError(this, HEREAudioMapperError.UNKNOWN);
                break;
        }
    }

    public HEREAudioMapper(Context context) { this.context = context; }

    /**
     * @brief                  : Auxiliary function to disable the Mono TTS encoder
     */
    private void disableMonoTtsVolumeEnhancer() { AudioFocusManager.disableDPE(false); }

    /**
     * Runs the deferred command only when no alert player and no alert utterance is active, so
     * each finishing alert calls this and only the last one dispatches. The field is cleared
     * before posting so the command runs once; it is posted to the main looper because callers
     * arrive on TTS or MediaPlayer threads.
     */
    private void dispatchPendingVoiceCommand() {
        if (!activeAlertPlayers.isEmpty() || isAlertAudioCuePlaying) return;
        Runnable command = pendingVoiceCommand;
        pendingVoiceCommand = null;
        if (command != null) {
            Log.i(TAG, "Dispatching deferred voice command");
            new Handler(Looper.getMainLooper()).post(command);
        }
    }

    /**
     * @brief                  : Boosts the TTS volume on the given audio session, falling back to
     *                           the loudness enhancer if dynamic processing is not available.
     */
    private void enableMonoTtsVolumeEnhancer(int sessionId) {
        // A RuntimeException from the dynamic-processing setup selects the loudness enhancer on
        // the same session instead, so the cue still gets a boost.
        try {
            AudioFocusManager.setDynamicProcessing(sessionId, false);
        } catch (RuntimeException e) {
            AudioFocusManager.useLoudnessEnhancer(sessionId);
        }
    }

    /**
     * @return                 : File duration in milliseconds.
     * @brief                  : Reads the metadata of a file to get its duration.
     */
    private int getFileDuration(Uri file) {
        // Throws if the metadata has no duration (requireNonNull) or it is not an integer
        // (parseInt); callers do not catch this.
        mmr.setDataSource(String.valueOf(file));
        return Integer.parseInt(Objects.requireNonNull(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
    }

    /**
     * @return                 : Audio resource ID. 0 if not found.
     * @brief                  : Transform the audioAlertType to audioResourceId.
     */
    private int getResourceIdForAlertType(AudioMapperPluginPigeonG.AudioAlertType audioAlertType) {
        // 0 is never a valid resource id, which is why it signals "no mapping" to
        // playAudioFromResource.
        switch (audioAlertType) {
            case SPEEDING:
                return R.raw.speeding_beep;

            case REROUTE:
                return R.raw.reroute_sound;

            case SPEED_CAM:
                return R.raw.ios_speedcam_beep22k;

            case RESTRICTION:
                return R.raw.truck_restriction;

            default:
                /* Happens only for an AudioAlertType that has no raw file mapped here. */
                Log.w(TAG, "Resource mapping failed for audioAlertType " + audioAlertType.name());
                return 0; /* In case no audio resource was found. 0 mark as resource not found */
        }
    }

    /**
     * @brief                  : Starts the audio focus manager
     */
    private void initAudioFocusManager() {
        if (!AudioFocusManager.isInitialised()) AudioFocusManager.initialiseAudioFocus(context);
    }

    /**
     * @brief                  : Initialises the ExecutorService used to initialise the spatial encoder
     */
    private void initExecutorInitEncoder() {
        // Recreated when shut down because the init task shuts its own executor after one run.
        if (executorInitEncoder == null || executorInitEncoder.isShutdown())
            executorInitEncoder = Executors.newSingleThreadExecutor();
    }

    /**
     * @brief                  : Initialises the ScheduledExecutorService used for updating angles
     */
    private void initExecutorPanning() {
        if (executorPanning == null || executorPanning.isShutdown())
            executorPanning = Executors.newScheduledThreadPool(1);
    }

    /**
     * @brief                  : Initialises the ExecutorService used to play complete files
     */
    private void initExecutorPlayFile() {
        if (executorPlayFile == null || executorPlayFile.isShutdown()) executorPlayFile = Executors.newSingleThreadExecutor();
    }

    /**
     * @brief                  : Initialises the ExecutorService used to synthesise the text
     */
    private void initExecutorSynthesisation() {
        if (executorSynthesisation == null || executorSynthesisation.isShutdown()) executorSynthesisation = Executors.newSingleThreadExecutor();
    }

    /**
     * @brief                  : Auxiliary function to initialise the Encoder when needed
     */
    private void initSpatialAudioElement() {
        // Runs at most once per successful init; if spatial audio is disabled no encoder is built,
        // so m1Encoder may stay null and every use checks for it.
        if (isEncoderInitialized || !this.isSpatialAudioEnabled) return;

        initExecutorInitEncoder();
        executorInitEncoder.execute(() -> {
            // The encoder type is fixed when it is first built, so setAudioQueue has effect only
            // before the first startNavigation.
            if (isAudioQueueEnabled) {
                m1Encoder = new Encoder(context);
            } else {
                m1Encoder = new LegacyEncoder(context);
            }
            m1Encoder.setListener(this);
            // Set on the executor thread without synchronisation, so another call made before this
            // line runs can schedule a second initialisation.
            this.isEncoderInitialized = true;
            executorInitEncoder.shutdown();
        });
    }

    /**
     * @brief                  : Initialise and assigns the Text To Speech element
     */
    private void initTts() {
        voiceAssistant = new VoiceAssistant(context, this);
        tts = voiceAssistant.getTextToSpeech();
    }

    private boolean isCallActive() {
        // An active incoming-call override makes calls count as inactive, so cues play normally
        // instead of being replaced by the beep.
        if (AudioFocusManager.isIncomingCallOverrideActive()) {
            return false;
        }
        int audioMode = AudioFocusManager.getAudioManager(context).getMode();
        return audioMode == AudioManager.MODE_IN_CALL || audioMode == AudioManager.MODE_IN_COMMUNICATION;
    }

    /**
     * @return                 : Whether the default TTS engine is Google's.
     */
    private boolean isGoogleTts() {
        String defaultEngine = voiceAssistant.getDefaultEngine();
        return GOOGLE_TTS_ENGINE.equals(defaultEngine);
    }

    /**
     * @brief                  : Plays the file specified by the URI in input. Auxiliary function that
     *                           takes care of executing the encoder on the main thread
     */
    private void playAudioFile(final Uri file, final float azimuthToTarget) {
        // The encoder is always driven from the main looper; azimuth is set before play so the cue
        // starts at the target direction. If the encoder is still null, nothing plays.
        Handler mainThread = new Handler(context.getMainLooper());
        mainThread.post(() -> {
            if (m1Encoder != null) {
                m1Encoder.setCurrentAzimuthDegrees(azimuthToTarget);
                m1Encoder.play(file);
            }
        });
    }

    /**
     * @return                 : True if the file is played correctly, false otherwise.
     * @brief                  : Plays an audio resource file.
     */
    private boolean playFile(Integer resourceId, boolean callIsActive, boolean isNavigating) {
        AudioFocusManager.setPlaybackDevice(context, isNavigating);
        initExecutorPlayFile();
        // Blocks the caller until the player has been prepared and started (not until playback
        // ends); the Boolean only says whether start succeeded.
        Future<Boolean> future = executorPlayFile.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                MediaPlayer player = new MediaPlayer();
                player.setAudioAttributes(AudioFocusManager.getAlertPlaybackAttributes(callIsActive));
                // Added before the listeners are set so an early completion or error finds it in
                // the set and runs the release path.
                activeAlertPlayers.add(player);

                player.setOnErrorListener((mp, what, extra) -> {
                    if (activeAlertPlayers.remove(mp)) {
                        mp.release();
                        dispatchPendingVoiceCommand();
                        if (listener != null) {
                            listener.onPlaybackFinish(HEREAudioMapper.this);
                        }
                    }
                    // Returning true marks the error as handled, so the completion listener is not
                    // also called for it.
                    return true;
                });

                player.setOnCompletionListener(mp -> {
                    if (activeAlertPlayers.remove(mp)) {
                        mp.release();
                        dispatchPendingVoiceCommand();
                        if (listener != null) {
                            listener.onPlaybackFinish(HEREAudioMapper.this);
                        }
                    }
                });

                try {
                    player.setDataSource(
                            context,
                            Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId));
                    player.prepare();
                    player.start();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Released here only if no listener has already removed it.
                    if (activeAlertPlayers.remove(player)) {
                        player.release();
                    }
                    return false;
                }
            }
        });
        try {
            return future.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @brief                  : Starts the playback of the audio cue
     */
    private void playMonoAudioCue(String audioCue, Boolean isPriority, Boolean isNavigating) {
        /*
            Two conditions block playMonoAudioCue():
           1. An alert audio cue is playing and this cue is not an alert.
           2. Call is active and, depending on whether playBeepOnCall flag is true or not, it will play the beep or not.
         */
        if ((!isPriority && isAlertAudioCuePlaying)) return;
        if (tryPlayBeepIfCall(isNavigating)) return;

        // Stops spatial playback first so the mono cue does not overlap it.
        if (m1Encoder != null) m1Encoder.stop();

        tts.stop();
        // Replaced on every mono cue because spatial cues install a different listener on the same
        // shared TTS instance.
        setMonoUtteranceProgressListener();

        /* Boosts the TTS volume on a new audio session */
        int sessionId = AudioFocusManager.getNewSessionId(context);
        enableMonoTtsVolumeEnhancer(sessionId);

        Bundle bundle = new Bundle();
        bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f);
        bundle.putInt(TextToSpeech.Engine.KEY_PARAM_SESSION_ID, sessionId);
        tts.setAudioAttributes(AudioFocusManager.getPlaybackAttributes());

        String audioCueContent = audioCue;

        /* The `audioCueContent` is wrapped in SSML with a trailing break when the
           TTS engine on device is Google and the sentence has more than LONG_TEXT_WORD_COUNT words.
        */
        String[] split = audioCueContent.split(" ");
        // Example: "Turn left in 200 metres onto Main Street now" has 9 words, more than 7, so on
        // the Google engine it is sent as "<speak>...<break time="1000ms"/></speak>". Splitting on
        // single spaces counts runs of spaces as extra words.
        boolean containsEnoughWords = split.length > LONG_TEXT_WORD_COUNT;
        /* TTS engine is Google */
        boolean isGoogleTts = isGoogleTts();
        if (containsEnoughWords && isGoogleTts) {
            int delayMillis = 1000;
            String ssmlNamespace = "speak";
            audioCueContent = "<" + ssmlNamespace + ">" + audioCueContent + "<break time=\"" + delayMillis + "ms\"/>" + "</" + ssmlNamespace + ">";
        }

        // The alert id is what lets onDone/onError clear isAlertAudioCuePlaying; any other id
        // leaves the flag untouched.
        String utteranceId = isPriority ? alertUtteranceId : "mono_audio_cue";
        // QUEUE_FLUSH drops any utterance still queued, so only this cue is spoken.
        tts.speak(audioCueContent, TextToSpeech.QUEUE_FLUSH, bundle, utteranceId);
    }

    /**
     * @brief                  : Auxiliary function to manage the releasing of the audio focus and
     *                           the state of the main elements
     */
    private void releaseAudioFocus() {
        // Focus is released only when neither TTS nor the encoder is still playing, so an ending
        // cue does not cut off another.
        final boolean hasTts = tts != null;
        final boolean isTtsSpeaking = hasTts && tts.isSpeaking();
        final boolean isEncoderPlaying = m1Encoder != null && m1Encoder.isPlaying();

        if (!isTtsSpeaking && !isEncoderPlaying)
            AudioFocusManager.releaseAudioFocus(context);
    }

    /**
     * @brief                  : Sets up the UtteranceController to parse the Mono speaking event
     */
    private void setMonoUtteranceProgressListener() {
        Log.d(TAG, "setMonoUtteranceProgressListener");
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String audioCue) {
                if (listener != null) listener.onStart(HEREAudioMapper.this);
            }

            @Override
            public void onDone(String audioCue) {
                disableMonoTtsVolumeEnhancer();

                // Only the alert utterance ends alert mode and may dispatch a deferred voice
                // command.
                if (alertUtteranceId.equals(audioCue)) {
                    isAlertAudioCuePlaying = false;
                    dispatchPendingVoiceCommand();
                }
                releaseAudioFocus();

                if (listener != null) listener.onComplete(HEREAudioMapper.this);
            }

            @Override
            public void onError(String audioCue) {
                disableMonoTtsVolumeEnhancer();
                releaseAudioFocus();

                if (alertUtteranceId.equals(audioCue)) {
                    isAlertAudioCuePlaying = false;
                    dispatchPendingVoiceCommand();
                }
                if (listener != null) listener.onError(HEREAudioMapper.this, HEREAudioMapperError.UNABLE_TO_PLAY_AUDIO);
            }
        });
    }

    /**
     * @brief                  : Sets up the UtteranceController to parse the Spatial Audio for Android's events
     */
    private void setSpatialUtteranceProgressListener(final Uri file, final String audioCue, final float initialAzimuth) {
        Log.d(TAG, "setSpatialUtteranceProgressListener -> audioCue: " + audioCue + ", file: " + file + ", initialAzimuth: " + initialAzimuth);
        initExecutorPanning();
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) { }

            @Override
            public void onDone(String utteranceId) {
               // If spatial audio was turned off while synthesising, the file is not played and
               // focus is released.
               if (isSpatialAudioEnabled) {
                    playAudioFile(file, initialAzimuth);
                    // The synthesis executor is single-use per cue; playSpatialAudioCue recreates
                    // it.
                    executorSynthesisation.shutdown();
                    // Reads the synthesised file's duration; this throws if the file has no
                    // readable duration.
                    if (listener != null) listener.onSpatialAudioSynthesizatorDone(HEREAudioMapper.this, getFileDuration(file));
                } else {
                    releaseAudioFocus();
                }
            }

            @Override
            public void onError(String utteranceId) {
                releaseAudioFocus();

                Log.d(TAG, "setOnSpatialUtteranceProgressListener error: " + utteranceId);
                if (listener != null) listener.onError(HEREAudioMapper.this, HEREAudioMapperError.UNABLE_TO_PLAY_AUDIO);
                executorSynthesisation.shutdown();
            }
        });
    }

    /**
     * @brief                  : Shuts down the Executors
     */
    private void shutdownExecutors(Boolean shutdownSynthesisation) {
        if (executorInitEncoder != null && !executorInitEncoder.isShutdown())
            executorInitEncoder.shutdown();
        // The synthesis executor is kept alive on a forced release so a pending synthesis task is
        // not rejected mid-run.
        if (shutdownSynthesisation && executorSynthesisation != null && !executorSynthesisation.isShutdown())
            executorSynthesisation.shutdown();
        if (executorPanning != null && !executorPanning.isShutdown())
            executorPanning.shutdown();
        if (executorPlayFile != null && !executorPlayFile.isShutdown())
            executorPlayFile.shutdown();
        if (m1Encoder != null) m1Encoder.shutdownEncoderExecutors();
    }

    /**
     * @return               : True if a call is active (a `maneuver_beep` is played if enabled)
     * @brief                : Plays a beep sound when the audio mode is IN_CALL or IN_COMMUNICATION.
     */
    private boolean tryPlayBeepIfCall(boolean isNavigating) {
        // Returns true during a call even when the beep is disabled, so callers skip the cue
        // either way.
        if (isCallActive()) {
            if (isPlayBeepOnCallEnabled)
                playFile(R.raw.maneuver_beep, true, isNavigating);
            return true;
        }
        return false;
    }

    /**
     * @brief                  : Checks and updates the TTS Engine
     */
    public void checkAndUpdateTTSEngine() {
        voiceAssistant.checkAndUpdateTTSEngine(context);
        tts = voiceAssistant.getTextToSpeech();
    }

    /**
     * @brief                  : Enables the play beep on call
     */
    public void enablePlayBeepOnCall(boolean enabled) {
        this.isPlayBeepOnCallEnabled = enabled;
    }

    /**
     * @brief                  : Enables the spatial audio functionality
     */
    public void enableSpatialAudio(boolean enabled) { this.isSpatialAudioEnabled = enabled; }

    /**
     * @brief                  : Ends the navigation with the audio cues.
     */
    public void endNavigation(boolean forcedRelease) {
        // Dropping the deferred command ensures nothing speaks after navigation ends.
        pendingVoiceCommand = null;
        if (forcedRelease) {
            if (m1Encoder != null) m1Encoder.stop();
            if (tts != null) tts.stop();
            // A stopped utterance gets no onDone or onError, so alert mode ends here.
            isAlertAudioCuePlaying = false;
        }
        // Forced release stops playback at once and keeps the synthesis executor; a normal end
        // lets playback finish but shuts the synthesis executor.
        shutdownExecutors(!forcedRelease);
        AudioFocusManager.releaseAudioFocus(context);
    }

    /**
     * @return                 : The default TTS Engine.
     * @brief                  : Gets the default TextToSpeech engine.
     */
    public String getDefaultEngine() {
        return voiceAssistant.getDefaultEngine();
    }

    /**
     * @return                 : ArrayList of TextToSpeech engines as strings.
     * @brief                  : Gets the TextToSpeech engines available.
     */
    public ArrayList<String> getEngines() {
        return voiceAssistant.getEngines();
    }

    /**
     * @return                 : ArrayList of TextToSpeech languages as strings.
     * @brief                  : Gets the TextToSpeech languages available.
     */
    public ArrayList<String> getSupportedLanguages() {
        return voiceAssistant.getLanguages();
    }

    /**
     * @param language         : Language to check for availability
     * @return                 : true if language is available, false otherwise.
     * @brief                  : Check whether the language is available.
     */
    public boolean isLanguageAvailable(String language) {
        return voiceAssistant.isLanguageAvailable(language);
    }

    @Override
    public void onComplete(EncoderType encoderType) {
        /* Handling mpi.encoder listener */
        if (listener != null) listener.onComplete(this);
    }

    @Override
    public void onStart(EncoderType encoderType) {
        /* Handling mpi.encoder listener */
        if (listener != null) listener.onStart(this);
    }

    @Override
    public void onTTSInitialised(VoiceAssistant voiceAssistant) {
        /* Handling TextToSpeech listener */
        if (listener != null) listener.onTTSEngineInitialised(this);
    }

    public boolean play(String text, Float azimuthToTarget, Boolean force) {
        try {
            // While an alert is playing, the command is stored and dispatched once the alert finishes.
            if (tryPlayBeepIfCall(force)) return false;
            // Checked after the call test so during a call only the beep plays and nothing is
            // deferred. The deferred runnable re-enters play, so it repeats both checks when
            // dispatched.
            if (isAlertAudioCuePlaying || !activeAlertPlayers.isEmpty()) {
                Log.i(TAG, "Alert playing, deferring voice command");
                pendingVoiceCommand = () -> play(text, azimuthToTarget, force);
                // The alert may have finished on its callback thread since the check above.
                dispatchPendingVoiceCommand();
                return true;
            }

            // A forced cue or a null azimuth always plays as mono; force also serves as
            // isNavigating for the beep and focus request.
            boolean isSpatialAudio = isSpatialAudioEnabled && azimuthToTarget != null && !force;
            Runnable playFunction = () -> {
                if (isSpatialAudio) playSpatialAudioCue(text, azimuthToTarget);
                else playMonoAudioCue(text, false, force);
            };
            int focusResult = AudioFocusManager.requestAudioFocus(context, force, playFunction);
            // On DELAYED the play function is handed to the focus manager to run when focus
            // arrives, so true means accepted, not yet spoken.
            if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED || focusResult == AudioManager.AUDIOFOCUS_REQUEST_DELAYED)
                return true;

            releaseAudioFocus();
            return false;
        } catch (Exception e) {
            releaseAudioFocus();
            return false;
        }
    }

    /**
     * @brief                  : Plays an alert maneuver as a mono audio cue.
     */
    public void playAlertManeuver(String audioCue, Boolean isNavigating) {
        if (tryPlayBeepIfCall(isNavigating)) return;

        // Set before the focus request so any normal cue arriving meanwhile is deferred; it is
        // reset by the TTS callbacks for the alert utterance, or where no utterance will.
        isAlertAudioCuePlaying = true;
        int focusResult = AudioFocusManager.requestAudioFocus(context, isNavigating);
        if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED || focusResult == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
            playMonoAudioCue(audioCue, true, isNavigating);
        } else {
            // No utterance will reset isAlertAudioCuePlaying, so it is reset here.
            isAlertAudioCuePlaying = false;
            releaseAudioFocus();
        }
    }

    public boolean playAudioFromResource(AudioMapperPluginPigeonG.AudioAlertType audioAlertType, Boolean force, Boolean isNavigating) {
        // Unless forced, an active call only plays the beep (if enabled) instead of the resource.
        if (!force && tryPlayBeepIfCall(isNavigating)) return false;

        int audioResourceId = getResourceIdForAlertType(audioAlertType);
        // Types without a raw file are reported as failure without touching the player.
        if (audioResourceId == 0) return false;

        // Checked again because a forced call still reaches here during a call and needs the
        // call-time alert attributes.
        boolean isCall = isCallActive();
        return playFile(audioResourceId, isCall, false);
    }

    /**
     * @brief                  : Creates and plays a temporary audio file generated using the text to speech
     */
    public void playSpatialAudioCue(final String audioCue, final float initialAzimuth) {
        initExecutorSynthesisation();
        executorSynthesisation.execute(() -> {
            File cacheDirectory = context.getCacheDir();
            try {
                // A new uniquely named temp file per cue, so concurrent cues never overwrite one
                // another's audio.
                File output = File.createTempFile(FILE_NAME_PREFIX, ".mp3", cacheDirectory);
                if (output.exists()) {
                    Uri temp = Uri.parse(output.getAbsolutePath());
                    Bundle params = new Bundle();
                    // Synthesised audio goes into a file, so these params only shape the written
                    // output.
                    params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
                    params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f);

                    tts.stop();
                    tts.setSpeechRate(SYNTHESIZER_SPEECH_RATE);
                    /* Set the utterance progress listener */
                    setSpatialUtteranceProgressListener(temp, audioCue, initialAzimuth);
                    /* Writes the synthesized audioCue in the file */
                    tts.synthesizeToFile(audioCue, params, output, output.getName());

                    tts.setSpeechRate(voiceAssistant.getSpeechRate());
                }
            } catch (IOException e) {
                // Failure to create the file releases focus and shuts the executor, since no TTS
                // callback will follow.
                releaseAudioFocus();
                e.printStackTrace();
                executorSynthesisation.shutdown();
            }
        });
    }

    /**
     * @brief                  : Sets whether the voice guidance is played over Bluetooth
     */
    public void playVoiceOverBluetooth(Boolean playBluetooth) {
        AudioFocusManager.playVoiceOverBluetooth(playBluetooth);
    }

    /**
     * @brief                  : Selects whether the Encoder or the LegacyEncoder is created.
     */
    public void setAudioQueue(boolean isEnabled) { this.isAudioQueueEnabled = isEnabled; }

    /**
     * @param language         : Language to set
     * @brief                  : Set the desired language of the engine for the OS.
     * @return                 : true if language is available, false if not
     */
    public boolean setCurrentLanguage(String language) {
        return voiceAssistant.setCurrentLanguage(language);
    }

    public void setEngine(String engine) {
        voiceAssistant.setEngine(context, engine);
        tts = voiceAssistant.getTextToSpeech();
    }

    /**
     * @param listener : custom HEREAudioMapperInterface
     * @brief      Assign a custom HEREAudioMapperInterface
     */
    public void setListener(HEREAudioMapperInterface listener) {
        this.listener = listener;
    }

    /**
     * @brief                  : Sets the speech pitch of the TextToSpeech engine
     * @param speechPitch      : Speech pitch. Valid range: [0.0 - 1.0]
     */
    public boolean setSpeechPitch(float speechPitch) {
        // Accepted range is inclusive: 0.0 and 1.0 pass, e.g. 1.2 is rejected and false is
        // returned with no change.
        boolean sendStatus = speechPitch >= 0.0f && speechPitch <= 1.0f;
        if (sendStatus) {
            voiceAssistant.setSpeechPitch(speechPitch);
            tts.setPitch(speechPitch);
        } else {
            Log.d(TAG, "Invalid Pitch value. Please, insert [0.0,1.0]");
        }
        return sendStatus;
    }

    /**
     * @brief                  : Sets the speech rate of the TextToSpeech engine
     * @param speechRate       : Speech rate. Valid range: [0.5 - 2]
     */
    public boolean setSpeechRate(float speechRate) {
        // Inclusive range: 0.5 and 2.0 pass; the rate is sent to the encoder, the engine and the
        // voice assistant so all agree.
        boolean sendStatus = speechRate >= 0.5 && speechRate <= 2.0f;
        if (sendStatus) {
            /* Speech rate from encoder */
            if (m1Encoder != null) m1Encoder.setSpeechRate(speechRate);
            /* Speech rate from plugin */
            tts.setSpeechRate(speechRate);
            voiceAssistant.setSpeechRate(speechRate);
        } else {
            Log.d(TAG, "Invalid Rate value. Please, insert [0.5,2.0]");
        }
        return sendStatus;
    }

    /**
     * @brief                  : Sets the voice guidance volume type
     */
    public void setVoiceGuidanceVolumeType(String type) {
        AudioFocusManager.setVoiceGuidanceVolumeType(type);
    }

    /**
     * @brief                  : Sets up the audio cues system
     */
    public void setup() {
        initTts();
    }

    /**
     * @brief                  : Enables the audio cue system.
     */
    public void startNavigation() {
        // Shuts any leftover synthesis executor so the next spatial cue creates a fresh one.
        if (executorSynthesisation != null && !executorSynthesisation.isShutdown()) executorSynthesisation.shutdown();
        initSpatialAudioElement();
        initAudioFocusManager();
    }

    /**
     * @brief                  : Stops the playback if any and closes all
     */
    public void stopPlayback() {
        endNavigation(true);
        if (listener != null) listener.onComplete(this);
    }

    /**
     * @param azimuth          : Azimuth angle relative to heading to which panning has to be updated.
     * @brief                  : Updates the panning degrees
     */
    public void updatePanning(final float azimuth, final boolean isFinal) {
        // Ignored if no panning executor exists yet; it is created only when a spatial cue's
        // listener is set up. After a final update it is shut, so later updates are ignored until
        // the next spatial cue.
        if (this.isSpatialAudioEnabled && executorPanning != null && !executorPanning.isShutdown()) {
            executorPanning.execute(() -> {
                if (m1Encoder != null) {
                    m1Encoder.setCurrentAzimuthDegrees(azimuth);
                }

                if (isFinal) {
                    // The final update is the last task accepted; updates submitted after it are
                    // skipped by the isShutdown check above.
                    executorPanning.shutdown();
                }
            });
        }
    }
}
