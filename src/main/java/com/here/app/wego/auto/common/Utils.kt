/*
 * Turns a distance-system name into the car-app Distance unit constant used as the default unit.
 */
package com.here.app.wego.auto.common

import androidx.car.app.model.Distance as CarDistance

class Utils {
    companion object {
        /**
         * An empty string gives meters, "ImperialUK" yards and "ImperialUS" feet. Matching is
         * case-sensitive, and any other name makes valueOf throw IllegalArgumentException.
         */
        fun getDefaultUnitTypeBasedOnDistanceSystem(distanceSystem: String): Int =
            if (distanceSystem.isEmpty()) {
                // Metric
                CarDistance.UNIT_METERS
            } else {
                DistanceSystem.valueOf(distanceSystem).let {
                    when (it) {
                        DistanceSystem.Metric -> CarDistance.UNIT_METERS
                        DistanceSystem.ImperialUK -> CarDistance.UNIT_YARDS
                        DistanceSystem.ImperialUS -> CarDistance.UNIT_FEET
                    }
                }
            }

        enum class DistanceSystem {
            Metric,
            ImperialUK,
            ImperialUS
        }
    }
}
