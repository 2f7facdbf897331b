package com.here.app.wego.auto.feature.settings.screen.routepreferences

/**
 * Road features the user may allow on routes. The names cross the channel as they are:
 * "getRoadFeatures" is read with valueOf and "setRoadFeatures" sends toString().
 */
enum class RoadFeatureType {
    /**
     * Renaming an entry breaks valueOf for the names that Flutter sends.
     */
    U_TURN,
    FERRY,
    MOTORWAY,
    TUNNEL,
    TOLL_ROAD,
    DIRT_ROAD
}
