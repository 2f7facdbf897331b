package com.here.app.wego.auto.common

import androidx.annotation.DrawableRes

/**
 * carIcon holds a drawable resource id.
 */
internal data class DirectionInfo(
    val title: String,
    val distance: String,
    @DrawableRes val carIcon: Int,
    val onlyOnce: Boolean
)
