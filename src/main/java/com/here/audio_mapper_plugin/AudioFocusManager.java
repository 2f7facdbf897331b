package com.here.audio_mapper_plugin;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Audio focus, playback attributes, output routing and volume boost shared by the voice cues, the
 * alert sounds and the spatial encoders.
 * One focus request is held at a time. A cue whose request is DELAYED is kept and run when the focus
 * is granted. Voice guidance plays as navigation guidance (music stream) unless the user chose the
 * communication volume, or voice over Bluetooth while navigating: then it is routed as a call (hands
 * free profile), with the audio mode set by this class, which the call check must not take for a call.
 */
public class AudioFocusManager {
    private static final String TAG = "AudioFocusManager";
    private static final String VOLUME_TYPE_COMMUNICATION = "communication";
    /* Boost given to a voice cue: in dB for dynamics processing, in mB for the loudness enhancer */
    private static final float VOICE_BOOST_DB = 6f;
    /**
     * 600 mB equals the 6 dB above, so both effects give the same boost.
     */
    private static final int VOICE_BOOST_MB = 600;

    /**
     * All state is static and shared by every caller in the process.
     */
    private static AudioFocusManagerInterface listener;
    private static boolean initialised = false;
    /**
     * Any value other than "communication" counts as the music stream.
     */
    private static String voiceGuidanceVolumeType = "music";
    private static boolean playVoiceOverBluetooth = false;
    /* True while this class holds MODE_IN_COMMUNICATION to route the voice over Bluetooth */
    private static volatile boolean incomingCallOverrideActive = false;
    private static AudioFocusRequest focusRequest;
    /* The cue waiting for a delayed focus grant */
    private static volatile Runnable pendingOnGranted;
    /* Audio session of the last mono and spatial cue, and the boost effect on each session */
    private static int monoSessionId;
    private static int spatialSessionId;
    private static final Map<Integer, AudioEffect> effects = new ConcurrentHashMap<>();

    /**
     * A later gain runs the waiting cue, and a permanent loss drops it so it never plays late.
     * Other focus changes leave it waiting.
     */
    private static final AudioManager.OnAudioFocusChangeListener focusChangeListener = focusChange -> {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // Read and cleared before running, so a second gain cannot replay the cue.
            Runnable onGranted = pendingOnGranted;
            pendingOnGranted = null;
            if (onGranted != null) onGranted.run();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            pendingOnGranted = null;
        }
    };

    public static void setListener(AudioFocusManagerInterface l) {
        listener = l;
    }

    public static boolean isInitialised() {
        return initialised;
    }

    /**
     * Called when navigation starts: the volume keys are given the stream that the guidance uses.
     */
    public static void initialiseAudioFocus(Context context) {
        initialised = true;
        // The volume keys take the stream that usesCommunication picks at this moment.
        notifyVolumeStream();
    }

    public static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Requests focus and runs onGranted once it is held: at once when GRANTED, or when the system
     * grants a DELAYED request later.
     */
    public static int requestAudioFocus(Context context, boolean isNavigating, Runnable onGranted) {
        // Stored before the request so the listener can find it when a delayed grant arrives. It
        // is kept only for DELAYED.
        pendingOnGranted = onGranted;
        int result = requestAudioFocus(context, isNavigating);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_DELAYED) pendingOnGranted = null;
        // On FAILED the cue is dropped and onGranted never runs.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) onGranted.run();
        return result;
    }

    /**
     * Requests transient focus (ducking others while navigating) for a cue the caller plays itself.
     */
    public static int requestAudioFocus(Context context, boolean isNavigating) {
        // Routing runs first, so the attributes built below already reflect the Bluetooth call
        // mode.
        setPlaybackDevice(context, isNavigating);
        // Focus is transient, so others get it back on release. A delayed grant is accepted and
        // answered through focusChangeListener.
        focusRequest = new AudioFocusRequest.Builder(isNavigating
                ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(getPlaybackAttributes())
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(focusChangeListener)
                .build();
        return getAudioManager(context).requestAudioFocus(focusRequest);
    }

    /**
     * Abandons the focus, drops a cue still waiting for it and ends the Bluetooth call routing.
     */
    public static void releaseAudioFocus(Context context) {
        pendingOnGranted = null;
        AudioManager audioManager = getAudioManager(context);
        // The field is cleared before abandoning, so a repeated release abandons nothing.
        AudioFocusRequest request = focusRequest;
        focusRequest = null;
        if (request != null) audioManager.abandonAudioFocusRequest(request);
        // Call routing is ended only if this class started it.
        if (incomingCallOverrideActive) endBluetoothRoute(audioManager);
    }

    public static AudioAttributes getPlaybackAttributes() {
        return new AudioAttributes.Builder()
                .setUsage(usesCommunication() ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
    }

    /**
     * Alert sounds go to the call stream during a call (heard in the call), else they sonify.
     */
    public static AudioAttributes getAlertPlaybackAttributes(boolean callIsActive) {
        // With no call and the music volume type, alerts sonify. A call, the communication type or
        // Bluetooth routing gives voice communication.
        return new AudioAttributes.Builder()
                .setUsage(callIsActive || usesCommunication() ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
    }

    public static boolean isIncomingCallOverrideActive() {
        return incomingCallOverrideActive;
    }

    /**
     * Routes the voice to the Bluetooth hands free device while navigating if the user asked for it,
     * and back to the normal output otherwise.
     */
    public static void setPlaybackDevice(Context context, boolean isNavigating) {
        AudioManager audioManager = getAudioManager(context);
        // Bluetooth routing applies only while navigating and when the user opted in.
        boolean overBluetooth = playVoiceOverBluetooth && isNavigating;
        if (overBluetooth && !incomingCallOverrideActive) {
            // The mode is set before the device is chosen. If no hands free device is found, it
            // goes back to normal and the flag stays false.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            if (startBluetoothRoute(audioManager)) {
                // The flag is set only after routing succeeds, so the stream choice switches
                // together with it.
                incomingCallOverrideActive = true;
                notifyVolumeStream();
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } else if (!overBluetooth && incomingCallOverrideActive) {
            // Undoes the routing once the opt-in is off or navigation has ended.
            endBluetoothRoute(audioManager);
        }
    }

    /**
     * Takes effect the next time setPlaybackDevice runs. A null argument throws
     * NullPointerException on unboxing.
     */
    public static void playVoiceOverBluetooth(Boolean playBluetooth) {
        playVoiceOverBluetooth = playBluetooth;
    }

    /**
     * @param type : lower case name of the volume type, "music" or "communication"
     */
    public static void setVoiceGuidanceVolumeType(String type) {
        // Only the exact lower case "communication" selects the call stream. The volume keys are
        // updated at once.
        voiceGuidanceVolumeType = type;
        notifyVolumeStream();
    }

    public static int getNewSessionId(Context context) {
        return getAudioManager(context).generateAudioSessionId();
    }

    /**
     * Boosts the session with dynamics processing (input gain, limiter against clipping).
     * Throws a RuntimeException where that effect is missing; callers then use the loudness enhancer.
     */
    public static void setDynamicProcessing(int sessionId, boolean isSpatial) {
        // The previous boost of this kind is released first, even when the API check below then
        // throws.
        disableDPE(isSpatial);
        // The session is recorded before the check, so the loudness enhancer that callers fall
        // back to is released by the next disableDPE.
        if (isSpatial) spatialSessionId = sessionId;
        else monoSessionId = sessionId;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            throw new UnsupportedOperationException("DynamicsProcessing needs API 28");
        DynamicsProcessing.Config config = new DynamicsProcessing.Config.Builder(
                DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION, 1, false, 0, false, 0, false, 0, true).build();
        DynamicsProcessing processing = new DynamicsProcessing(0, sessionId, config);
        processing.setInputGainAllChannelsTo(VOICE_BOOST_DB);
        processing.setEnabled(true);
        // Kept by session so that disableDPE can release it.
        effects.put(sessionId, processing);
    }

    public static void useLoudnessEnhancer(int sessionId) {
        LoudnessEnhancer enhancer = new LoudnessEnhancer(sessionId);
        // A target of 600 mB is a 6 dB gain.
        enhancer.setTargetGain(VOICE_BOOST_MB);
        enhancer.setEnabled(true);
        effects.put(sessionId, enhancer);
    }

    /**
     * Releases the boost of the last mono or spatial cue.
     */
    public static void disableDPE(boolean isSpatial) {
        // Removed before release, so each effect is released only once.
        AudioEffect effect = effects.remove(isSpatial ? spatialSessionId : monoSessionId);
        if (effect != null) effect.release();
    }

    private static boolean usesCommunication() {
        // Bluetooth call routing forces the communication stream, whatever the user chose.
        return VOLUME_TYPE_COMMUNICATION.equals(voiceGuidanceVolumeType) || incomingCallOverrideActive;
    }

    private static void notifyVolumeStream() {
        AudioFocusManagerInterface l = listener;
        // Without a listener the volume stream is left as it is.
        if (l == null) return;
        if (usesCommunication()) l.setVolumeControlStreamComm();
        else l.setVolumeControlStreamMusic();
    }

    private static boolean startBluetoothRoute(AudioManager audioManager) {
        // API 31 and later choose a communication device; older versions use the SCO calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            for (AudioDeviceInfo device : audioManager.getAvailableCommunicationDevices()) {
                // The first Bluetooth SCO device is used, and setCommunicationDevice can still
                // refuse it.
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
                    return audioManager.setCommunicationDevice(device);
            }
            Log.d(TAG, "No Bluetooth hands free device");
            return false;
        }
        if (!audioManager.isBluetoothScoAvailableOffCall()) return false;
        // Success is reported as soon as SCO is requested. The connection itself is made
        // asynchronously.
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        return true;
    }

    private static void endBluetoothRoute(AudioManager audioManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            audioManager.clearCommunicationDevice();
        } else {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        // The mode is reset after the device is cleared. The flag then drops, so the volume keys
        // return to the user's stream.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        incomingCallOverrideActive = false;
        notifyVolumeStream();
    }
}
