/*
 * Callbacks an EncoderType fires on playback start, completion or failure, passing itself.
 */
package com.here.audio_mapper_plugin.interfaces;

import com.here.audio_mapper_plugin.spatial_audio.EncoderType;

public interface EncoderInterface {
    void onStart(EncoderType encoderType);
    void onComplete(EncoderType encoderType);
    void onError(EncoderType encoderType, String error);
}
