package com.here.app.wego.auto.map

import androidx.car.app.SurfaceCallback

/**
 * A map drawn on the car's surface: it takes the host's surface callbacks.
 */
interface AutoMapController {
    /**
     * Given to the car app host so it can report surface changes.
     */
    val surfaceCallback: SurfaceCallback

    fun redraw()

    fun dispose()
}
