/*
 * Implements RouteRepository by forwarding calls to the Flutter side over one BinaryMessenger.
 * Trip calculation uses the typed AndroidAutoNativeMethods channel and answers through a callback.
 * Route preview commands are sent by method name through MethodChannelHandler.
 */
package com.here.app.wego.auto.feature.route.repository

import com.here.app.wego.auto.feature.route.data.TripResult
import com.here.app.wego.auto.methodchannels.MethodChannelHandler
import com.here.app.wego.platformchannels.pigeons.AndroidAutoNativeMethods
import com.here.app.wego.platformchannels.pigeons.CalculateTripData

import io.flutter.plugin.common.BinaryMessenger

class ExternalRouteRepository(messenger: BinaryMessenger) : RouteRepository {

    private val methodChannelHandler = MethodChannelHandler(messenger)
    private val channel = AndroidAutoNativeMethods(messenger)

    override fun calculateRoute(destination: String, origin: String?, callback: (TripResult) -> Unit) {
        val calculateTripData = CalculateTripData(destination, origin)

        // The reply is folded into a single callback call: a success is converted with
        // fromCalculateTripDataResponse, and any failure becomes TripResult.empty(), so the caller
        // never sees the error.
        channel.calculateTrip(calculateTripData) { result ->
            result.fold(
                onSuccess = {
                    callback.invoke(TripResult.fromCalculateTripDataResponse(it))
                },
                onFailure = {
                    callback.invoke(TripResult.empty())
                }
            )
        }
    }

    override fun displayRoutePreviewForRouteId(routeId: Int) {
        methodChannelHandler.execute("displayRoutePreviewForRouteId", routeId)
    }

    override fun exitRoutePreview(exit: Boolean) {
        methodChannelHandler.execute("exitRoutePreview", exit)
    }
}
