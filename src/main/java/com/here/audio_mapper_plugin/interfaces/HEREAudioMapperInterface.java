package com.here.audio_mapper_plugin.interfaces;

import com.here.audio_mapper_plugin.HEREAudioMapper;
import com.here.audio_mapper_plugin.helpers.HEREAudioMapperError;

public interface HEREAudioMapperInterface {

    /**
     * Called when the instance begins synthesizing the audio file.
     * @param audioMapper The instance of the {@link HEREAudioMapper}.
     */
    void onStart(HEREAudioMapper audioMapper);

    /**
     * Called when the instance finished synthesizing the audio file.
     * @param audioMapper The instance of the {@link HEREAudioMapper}.
     * @param elapsed The time it took to finish synthesizing the audio file.
     */
    void onSpatialAudioSynthesizatorDone(HEREAudioMapper audioMapper, long elapsed);

    /**
     * Called when playback of the synthesized audio ends.
     */
    void onPlaybackFinish(HEREAudioMapper audioMapper);

    /**
     * Called from on {@link HEREAudioMapper} instance whenever an error occurs.
     * @param audioMapper The instance of the {@link HEREAudioMapper}.
     * @param error Enum describing the error.
     */
    void onError(HEREAudioMapper audioMapper, HEREAudioMapperError error);

    /**
     * Called once the underlying text to speech engine is ready to synthesize.
     */
    void onTTSEngineInitialised(HEREAudioMapper audioMapper);

    /**
     * Called when the whole request has finished.
     */
    void onComplete(HEREAudioMapper audioMapper);
}
