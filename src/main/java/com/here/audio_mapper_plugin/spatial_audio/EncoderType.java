package com.here.audio_mapper_plugin.spatial_audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.here.audio_mapper_plugin.AudioFocusManager;
import com.here.audio_mapper_plugin.interfaces.EncoderInterface;
import com.mach1.spatiallibs.a_2;
import com.mach1.spatiallibs.b_2;
import com.mach1.spatiallibs.c_2;
import com.mach1.spatiallibs.d_2;
import com.mach1.spatiallibs.e_2;
import com.mach1.spatiallibs.f_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base for encoders that play one file and pan it left and right by azimuth through the
 * MediaPlayer's channel volumes.
 */
abstract public class EncoderType {

    private final String TAG = "Encoder";
    /**
     * Static, so all encoder instances share the azimuth and the decoder; building a new encoder
     * reinitialises the shared decoder.
     */
    public static float currentAzimuthDegrees;
    public static a_2 m1Decode;
    MediaPlayer player;
    private final d_2 type;
    private final c_2 m1Encode;
    Context context;
    EncoderInterface listener;
    ExecutorService executorPlay;
    float speechRate = 1;
    //Yaw
    private final float yaw = 0;
    //Pitch
    private final float pitch = 0;
    //Roll
    private final float roll = 0;

    public EncoderType(Context context) {
        initDecoder();
        this.context = context;
        type = d_2.c;
        m1Encode = new c_2();
    }

    private void initDecoder() {
        m1Decode = new a_2();
        m1Decode.d(b_2.e);
        m1Decode.e(0.95f);
    }

    public void disableSpatialTtsVolumeEnhancer(){
        AudioFocusManager.disableDPE(true);

    }

    /**
     * Falls back to a loudness enhancer when dynamic processing throws on this session.
     */
    public void enableSpatialTtsVolumeEnhancer(int audioSession){
        try {
            AudioFocusManager.setDynamicProcessing(audioSession, true);

        } catch (
                RuntimeException e) {
            AudioFocusManager.useLoudnessEnhancer(audioSession);

        }
    }

    /**
     * Recreates the executor after a shutdown, since a shut down executor rejects new tasks.
     */
    public void initExecutorPlay() {
        if (executorPlay == null || executorPlay.isShutdown())
            executorPlay = Executors.newSingleThreadExecutor();
    }

    /**
     * Same as:
     * <pre>
     * if (player != null)
     *          return player.isPlaying()
     * </pre>
     *
     * @return if the player is playing audio
     */
    public boolean isPlaying() {
        // isPlaying throws IllegalStateException on a released player; that case reports false.
        try {

            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Main method for doing the playback of a single wave file
     *
     * @param uri path to a wave file
     */
    public abstract void play(Uri uri);

    /**
     * @param degree the degree of the header's rotation from the device's center
     */
    public void setCurrentAzimuthDegrees(float degree) {
        currentAzimuthDegrees = degree;
        m1Decode.a();
        // 18 floats are passed to the decoder to fill before encoding.
        float[] m1Input = new float[18];
        m1Decode.b(pitch, roll, yaw, m1Input, 0, 0);
        m1Decode.c();
        update(m1Input, b_2.e);
    }

    public void setListener(EncoderInterface listener) {
        this.listener = listener;
    }

    public void setSpeechRate(float speechRate) {
        this.speechRate = speechRate;
    }

    public abstract void stop();

    /**
     * Stops playback immediately, if it is playing.
     */
    public void stopPlayback() {
        if (isPlaying()) {
            player.stop();
        }
    }

    /**
     * This method is responsible for encoding and adjust the channels by the azimuth
     * and set player's volume for the L/R channel
     *
     * @param m1Input      The input array, as filled by the decoder
     * @param inputChannel The {@link b_2} channel type of the input
     */
    public void update(float[] m1Input, b_2 inputChannel) {
        // Encoder parameters are reset on every call before computing, with the latest azimuth.
        m1Encode.d(currentAzimuthDegrees);
        m1Encode.e(1);
        m1Encode.f(0);
        m1Encode.h(true);
        m1Encode.g(type);
        m1Encode.j(f_2.d);
        m1Encode.i(e_2.c);
        m1Encode.c(false);
        m1Encode.a();
        float m1Output[] = m1Encode.b(inputChannel, m1Input);

        // Volumes apply only while playing; an update while paused or stopped is dropped and not
        // replayed on start.
        if (isPlaying()) {
            player.setVolume(m1Output[0], m1Output[1]);
        }
    }

    /**
     * Shuts down the play executor if it is still running; no new tasks are accepted afterwards.
     */
    public void shutdownEncoderExecutors() {
        if (executorPlay != null && !executorPlay.isShutdown()) {
            executorPlay.shutdown();
        }

    }

    public float getSpeechRate() {
        return speechRate;
    }
}
