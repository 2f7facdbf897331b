package com.here.app.wego.auto.feature.navigation.data

/**
 * Guidance state as sent by Flutter in "guidanceStateChanged"; the names are matched with valueOf.
 * The code names only DISABLED; ENABLED (guidance running) is its counterpart, assumed for Dart's
 * other state.
 */
enum class GuidanceState {
    /**
     * Matched by name with valueOf, so renaming a constant breaks the channel.
     */
    DISABLED,
    ENABLED
}
