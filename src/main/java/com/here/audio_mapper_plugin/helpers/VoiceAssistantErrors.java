/*
 * Failures VoiceAssistant reports to its listener while setting up text-to-speech.
 */
package com.here.audio_mapper_plugin.helpers;

public enum VoiceAssistantErrors {
    NO_TTS_ENGINE,
    ERROR_INITIALISING_TTS_ENGINE
}
