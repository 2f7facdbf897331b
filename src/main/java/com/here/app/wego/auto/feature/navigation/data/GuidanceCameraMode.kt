package com.here.app.wego.auto.feature.navigation.data

/**
 * Camera mode of the map during guidance. The ordinal crosses the channel in both directions
 * ("setGuidanceCameraMode" and "getGuidanceCameraMode"), so the order must match the Flutter side.
 */
enum class GuidanceCameraMode {
    /**
     * Ordinal 0. Inserting a constant shifts every later ordinal on both sides.
     */
    GUIDANCE,
    TRACKING,
    USER
}
