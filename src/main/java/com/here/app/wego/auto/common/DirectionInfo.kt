package com.here.app.wego.auto.common

import androidx.annotation.DrawableRes

/**
 * iconId holds a drawable resource id.
 */
internal data class DirectionInfo(
    val title: String,
    val distance: String,
    @DrawableRes val iconId: Int,
    val onlyOnce: Boolean
)
