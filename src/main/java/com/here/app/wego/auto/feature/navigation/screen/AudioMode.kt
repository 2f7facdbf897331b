package com.here.app.wego.auto.feature.navigation.screen

/**
 * Audio mode of the voice guidance, read by ordinal from "getAudioMode", so the order must match the
 * Flutter side.
 */
enum class AudioMode {
    /**
     * Ordinal 0; reordering would swap the mute state with Flutter.
     */
    UNMUTED,
    MUTED
}
