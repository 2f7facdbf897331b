/*
 * Receives VoiceAssistant's asynchronous outcome: the ready instance once text-to-speech
 * initialises, or a VoiceAssistantErrors value on failure.
 */
package com.here.audio_mapper_plugin.interfaces;

import com.here.audio_mapper_plugin.helpers.VoiceAssistant;
import com.here.audio_mapper_plugin.helpers.VoiceAssistantErrors;

public interface VoiceAssistantInterface {
    void onTTSInitialised(VoiceAssistant  voiceAssistant);
    void onError(VoiceAssistantErrors error);
}
