/*
 * A closed set of guidance events: route progress updates, state changes carried as strings,
 * destination reached, and guidance stopped from the notification. Because the class is sealed, a
 * when over it can be exhaustive.
 */
package com.here.app.wego.auto.common

import com.here.app.wego.auto.feature.navigation.data.GuidanceRouteProgress

sealed class GuidanceEvent {
    data class RouteProgress(val routeProgress: GuidanceRouteProgress) : GuidanceEvent()
    data class GuidanceStateChanged(val state: String) : GuidanceEvent()
    object DestinationReached : GuidanceEvent()
    object GuidanceStoppedFromNotification : GuidanceEvent()
}
