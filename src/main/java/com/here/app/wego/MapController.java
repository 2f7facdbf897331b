package com.here.app.wego;

import android.view.SurfaceView;

import com.here.sdk.mapview.MapSurface;

/**
 * A map view that exposes its surface, its container and an id.
 */
public interface MapController {
    void dispose();

    SurfaceView getContainer();

    int getId();

    MapSurface getMapSurface();
}
