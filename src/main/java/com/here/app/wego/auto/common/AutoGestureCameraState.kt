/*
 * Pairs a guidance camera mode with whether the user triggered it, default false.
 */
package com.here.app.wego.auto.common

import com.here.app.wego.auto.feature.navigation.data.GuidanceCameraMode

internal data class AutoGestureCameraState(
    val cameraMode: GuidanceCameraMode,
    val isUserTriggered: Boolean = false
)
