/*
 * Resolves drawable resource ids from names built at run time, via Resources.getIdentifier in the
 * app's own package, which returns 0 when no drawable matches. Two helpers turn camelCase into
 * snake_case first, one of them adding a notification_ prefix. Another stacks lane-arrow drawables
 * into one LayerDrawable, tinted by highlight.
 */
package com.here.app.wego.auto.common

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import com.here.app.wego.auto.feature.navigation.data.LaneDirectionData
import java.util.Locale

fun Context.getDrawableIdByName(name: String): Int {
    return resources.getIdentifier(name, "drawable", packageName)
}

fun Context.getDrawableIdByCamelcaseName(camelcaseName: String): Int {
    // Example: laneSlightLeft becomes lane_Slight_Left, then lane_slight_left; a leading capital
    // gets no underscore because the regex needs a letter before it.
    val stringWithNameUnderscored = camelcaseName.replace(Regex(CAMELCASE_REGEX_STRING)) { m ->
        "_${m.value}"
    }

    val stringWithNameLowercase = stringWithNameUnderscored.toLowerCase(Locale.ROOT)
    return getDrawableIdByName(stringWithNameLowercase)
}

fun Context.getNotificationDrawableIdByCamelcaseName(camelcaseName: String): Int {
    val stringWithNameUnderscored = camelcaseName.replace(Regex(CAMELCASE_REGEX_STRING)) { m ->
        "_${m.value}"
    }

    val stringWithNameLowercase = stringWithNameUnderscored.toLowerCase(Locale.ROOT)
    return getDrawableIdByName("notification_$stringWithNameLowercase")
}

fun Context.mergeDrawablesFromLaneDirections(laneDirections: List<LaneDirectionData>): Drawable =
    LayerDrawable(
        laneDirections.sortedWith { ld1: LaneDirectionData, ld2: LaneDirectionData ->
            compareValues(ld1.highlight, ld2.highlight)
        }.map {
            getDrawable(getDrawableIdByName(it.asset))?.apply {
                // Highlighted arrows are tinted white and the rest a fixed opaque colour.
                setTint(
                    if (it.highlight) {
                        Color.WHITE
                    } else {
                        Color.argb(255, 106, 135, 178)
                    }
                )
            }
        }
            .toTypedArray()
    )

private const val CAMELCASE_REGEX_STRING = "(?<=[a-zA-Z])[A-Z]"
