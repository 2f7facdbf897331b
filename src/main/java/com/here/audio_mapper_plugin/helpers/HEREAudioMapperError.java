/*
 * Error kinds an audio mapper reports through HEREAudioMapperInterface.onError.
 */
package com.here.audio_mapper_plugin.helpers;

public enum HEREAudioMapperError {
    NO_TTS_ENGINE,
    ERROR_INITIALISING_TTS_ENGINE,
    UNABLE_TO_PLAY_AUDIO,
    UNKNOWN
}
