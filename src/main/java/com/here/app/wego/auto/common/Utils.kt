package com.here.app.wego.auto.common

class Utils {
    companion object {
        /**
         * An empty string maps to the metric code; any other value not matching an enum name makes
         * valueOf throw IllegalArgumentException.
         */
        fun getDefaultUnitTypeBasedOnDistanceSystem(distanceSystem: String): Int =
            if (distanceSystem.isEmpty()) {
                // Metric
                1
            } else {
                DistanceSystem.valueOf(distanceSystem).let {
                    when (it) {
                        DistanceSystem.Metric -> 1
                        DistanceSystem.ImperialUK -> 7
                        DistanceSystem.ImperialUS -> 6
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
