// Stand-in for the vendor map SDK's Flutter plugin (not served): lets the Flutter map widget with this id drive a MapSurface.
package com.here.sdk.mapview;

import io.flutter.plugin.common.BinaryMessenger;

public final class MapSurfaceHost {
    private final int id;
    private final BinaryMessenger messenger;
    private final MapSurface mapSurface;

    public MapSurfaceHost(int id, BinaryMessenger messenger, MapSurface mapSurface) {
        this.id = id;
        this.messenger = messenger;
        this.mapSurface = mapSurface;
    }
}
