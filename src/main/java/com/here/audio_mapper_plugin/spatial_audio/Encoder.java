package com.here.audio_mapper_plugin.spatial_audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.here.audio_mapper_plugin.AudioFocusManager;
import com.here.audio_mapper_plugin.interfaces.EncoderInterface;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

/**
 * This encoder plays sound simultaneously spatialized,
 * which is controlled by {@link EncoderType}
 */
public class Encoder extends EncoderType {
    /**
     * use to log by prepending this string to improve filter in android studio
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * The single thread executor serialises play and stop so a new player is never set up while
     * another task still uses the old one.
     */
    public Encoder(Context context) {
        super(context);
        executorPlay = Executors.newSingleThreadExecutor();
    }

    /**
     * Disables the volume enhancer, releases the audio focus and
     * schedules the played file for deletion when the VM exits.
     *
     * @param file the temporary file that was played
     */
    @SuppressLint("MissingPermission")
    private void onAudioPlaybackFinish(File file) {
        disableSpatialTtsVolumeEnhancer();
        AudioFocusManager.releaseAudioFocus(context);

        // The file stays on disk until the VM exits, so repeated plays accumulate files until
        // then.
        file.deleteOnExit();
    }

    /**
     * Main method for doing the playback of a single wave file
     *
     * @param uri path to a wave file
     */
    @SuppressLint("MissingPermission")
    @Override
    public void play(Uri uri) {
        executorPlay.execute(() -> {
                    File file = new File(uri.getPath());
                    // A missing or an empty file is skipped.
                    if (!file.exists() || file.length() == 0) {
                        Log.w(TAG, "File " + uri + " is empty, ignoring playback");
                        return;
                    }

                    try {
                        // Releases the previous player so only one MediaPlayer holds an audio
                        // session at a time.
                        if (player != null) {
                            player.release();
                            player = null;
                        }
                        player = new MediaPlayer();
                        player.setDataSource(uri.getPath());
                        player.setAudioAttributes(AudioFocusManager.getPlaybackAttributes());
                        player.setVolume(1, 1);
                        Log.i(TAG, "Set dataSource for MediaPlayer: " + uri + ", size is " + file.length());


                        // Playback params and the enhancer need a prepared player with a valid
                        // audio session id.
                        player.prepare();
                        player.setPlaybackParams(player.getPlaybackParams().setSpeed(speechRate));
                        enableSpatialTtsVolumeEnhancer(
                                player.getAudioSessionId()
                        );

                        player.setLooping(false);

                        // Returning true marks the error handled, so the completion listener is
                        // not called afterwards.
                        player.setOnErrorListener((mp, what, extra) -> {
                            onAudioPlaybackFinish(file);
                            if (listener != null) listener.onError(this, "");
                            return true;
                        });

                        player.setOnCompletionListener(mp -> {
                            onAudioPlaybackFinish(file);
                            if (listener != null) listener.onComplete(this);
                        });
                        player.start();
                        if (listener != null) listener.onStart(this);
                    } catch (IOException e) {
                        AudioFocusManager.releaseAudioFocus(context);
                        e.printStackTrace();
                        if (listener != null) listener.onError(this, "");
                    }
                }
        );
    }

    /**
     * Left empty so the executor stays alive for later play calls on this encoder.
     */
    @Override
    public void shutdownEncoderExecutors() {
    }

    @Override
    public void stop() {
        // Queued behind any pending play so the release happens after that setup finishes.
        executorPlay.execute(() -> {
            if (player != null) player.release();
        });
    }

    @Override
    public void stopPlayback() {
        stop();
    }
}
