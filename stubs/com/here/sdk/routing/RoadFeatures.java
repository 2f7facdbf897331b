// Stand-in for the vendor map SDK (not served): kinds of road a route may avoid.
package com.here.sdk.routing;

public enum RoadFeatures {
    U_TURNS,
    FERRY,
    CONTROLLED_ACCESS_HIGHWAY,
    TUNNEL,
    TOLL_ROAD,
    DIRT_ROAD
}
