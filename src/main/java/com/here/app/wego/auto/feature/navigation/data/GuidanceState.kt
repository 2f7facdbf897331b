package com.here.app.wego.auto.feature.navigation.data

/**
 * Guidance state as sent by Flutter in "guidanceStateChanged"; the names are matched with valueOf.
 */
enum class GuidanceState {
    DISABLED
}
