// Stand-in for the vendor map SDK (not served): the map a MapSurface shows, to which data sources attach.
package com.here.sdk.mapview;

public final class MapContext {
    MapContext() {
    }
}
