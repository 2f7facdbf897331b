/*
 * A map view shared by the phone UI and Android Auto: its surface, its id and its disposal.
 */
package com.here.app.wego

import android.view.SurfaceView
import com.here.sdk.mapview.MapSurface

interface MapController {
    fun dispose()

    val container: SurfaceView

    val id: Int

    val mapSurface: MapSurface
}
