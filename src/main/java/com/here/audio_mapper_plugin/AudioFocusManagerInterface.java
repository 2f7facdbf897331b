package com.here.audio_mapper_plugin;

/**
 * Told by AudioFocusManager which stream the hardware volume keys should control while voice
 * guidance plays on the call (communication) stream or on the music stream.
 */
public interface AudioFocusManagerInterface {
    /**
     * Called when voice guidance moves to the call stream.
     */
    void setVolumeControlStreamComm();

    void setVolumeControlStreamMusic();
}
