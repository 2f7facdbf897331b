/*
 * Plays one audio file at a time through MediaPlayer on the inherited play executor, preparing
 * asynchronously and starting in the prepared callback with the inherited speechRate and the
 * volume enhancer bound to that player's session. Completion, an error or a data-source failure
 * shuts the executor down, so the next play call relies on initExecutorPlay for a fresh one.
 */
package com.here.audio_mapper_plugin.spatial_audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.here.audio_mapper_plugin.AudioFocusManager;
import com.here.audio_mapper_plugin.interfaces.EncoderInterface;

import java.io.File;
import java.io.IOException;

    public class LegacyEncoder extends EncoderType {

        /**
         * use to log by prepending this string to improve filter in android studio
         */
        private final String TAG = getClass().getSimpleName();

        public LegacyEncoder(Context context) {
            super(context);
        }

        @Override
        public void play(Uri uri) {
            File file = new File(uri.getPath());
            // length() is also 0 for a missing file, so nonexistent paths are skipped too, before
            // any executor is created.
            if (file.length() == 0) {
                Log.w(TAG, "File " + uri + " is empty, ignoring playback");
                return;
            }
            // Needed because every finished or failed playback shuts the executor down.
            initExecutorPlay();

            executorPlay.execute(() -> {
                // Releases the old player whatever its state before it is replaced.
                stop();
                if (player != null) player.release();
                player = new MediaPlayer();
                player.setVolume(1, 1);
                player.setAudioAttributes(AudioFocusManager.getPlaybackAttributes());
                try {
                    Log.i("Encoder", "Set dataSource for MediaPlayer: " + uri + ", size is " + file.length());

                    player.setDataSource(String.valueOf(uri));
                    player.setOnPreparedListener(mp -> {
                        mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(speechRate));
                        enableSpatialTtsVolumeEnhancer(mp.getAudioSessionId());
                        mp.setLooping(false);
                        mp.start();
                        if (listener != null) listener.onStart(this);
                    });
                    player.setOnErrorListener((mp, what, extra) -> {
                        disableSpatialTtsVolumeEnhancer();
                        if (listener != null) listener.onError(this, "");
                        mp.release();

                        // Shutdown lets queued tasks finish but rejects new ones until
                        // initExecutorPlay replaces the executor.
                        executorPlay.shutdown();
                        return true;
                    });
                    player.setOnCompletionListener(mp -> {
                        disableSpatialTtsVolumeEnhancer();
                        AudioFocusManager.releaseAudioFocus(context);

                        // The file is only scheduled for deletion at VM exit, not removed now.
                        new File(uri.getPath()).deleteOnExit();
                        if (listener != null) listener.onComplete(this);
                        mp.release();
                        executorPlay.shutdown();
                    });

                    // Returns immediately, and playback starts in the prepared listener, so later
                    // failures arrive through the error listener rather than the catch.
                    player.prepareAsync();
                } catch (IOException e) {
                    AudioFocusManager.releaseAudioFocus(context);
                    e.printStackTrace();
                    player.release();
                    if (listener != null) listener.onError(this, "");
                    executorPlay.shutdown();
                }
            });
        }

        @Override
        public void stop() {
            // Only a playing player is stopped and released; a prepared or paused one is left as
            // is.
            if (isPlaying()) {
                player.stop();
                player.release();
            }
        }
    }
