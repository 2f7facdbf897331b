/*
 * Attaches an AutoGestureHandler's map action strip and pan-mode listener to car navigation
 * templates, either directly on the template builder or through a MapController.
 */
package com.here.app.wego.auto.common

import androidx.car.app.navigation.model.MapController
import androidx.car.app.navigation.model.MapWithContentTemplate
import androidx.car.app.navigation.model.PlaceListNavigationTemplate
import androidx.car.app.navigation.model.RoutePreviewNavigationTemplate

fun MapWithContentTemplate.Builder.setGestureHandler(
    autoGestureHandler: AutoGestureHandler?
): MapWithContentTemplate.Builder {
    // A null handler leaves the builder unchanged, so no map controller is set.
    autoGestureHandler?.let {
        setMapController(autoGestureHandler.buildMapController())
    }
    return this
}

/**
 * The bound reference sends pan-mode changes to this handler instance.
 */
fun PlaceListNavigationTemplate.Builder.setGestureHandler(
    handler: AutoGestureHandler
): PlaceListNavigationTemplate.Builder = setMapActionStrip(handler.getMapActionStrip())
    .setPanModeListener(handler::observePanMode)

fun RoutePreviewNavigationTemplate.Builder.setGestureHandler(
    handler: AutoGestureHandler
): RoutePreviewNavigationTemplate.Builder = setMapActionStrip(handler.getMapActionStrip())
    .setPanModeListener(handler::observePanMode)

/**
 * Used by the MapWithContentTemplate extension above.
 */
fun AutoGestureHandler.buildMapController(): MapController = MapController.Builder()
    .setMapActionStrip(getMapActionStrip())
    .setPanModeListener(::observePanMode)
    .build()
