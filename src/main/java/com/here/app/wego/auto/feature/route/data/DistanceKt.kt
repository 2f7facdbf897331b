@file:JvmName("DistanceKt")

package com.here.app.wego.auto.feature.route.data

import android.annotation.SuppressLint
import java.util.Locale
import androidx.car.app.model.Distance as CarDistance

/**
 * Parses unit string to value supported by Android libs
 * */
private fun getCarUnit(distance: Distance): Int {
    // Any other unit string throws, failing the whole route parse.
    return when (distance.unit) {
        "kilometer" -> CarDistance.UNIT_KILOMETERS
        "meter" -> CarDistance.UNIT_METERS
        "mile" -> CarDistance.UNIT_MILES
        "feet" -> CarDistance.UNIT_FEET
        "yard" -> CarDistance.UNIT_YARDS
        else -> throw Exception("Can't parse distance unit!")
    }
}

/**
 * Distance conversion to object which can be understand by Android lib
 * @return a distance object which can be send to templates like Navigation, etc.
 */
@SuppressLint("DefaultLocale")
fun Distance.toCarDistance(): CarDistance {
    return CarDistance.create(
        String.format(Locale.US, "%.1f", distance.toDouble()).toDouble(),
        getCarUnit(this)
    )
}
