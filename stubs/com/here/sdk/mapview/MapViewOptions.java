// Stand-in for the vendor map SDK (not served): options a MapSurface is created with.
package com.here.sdk.mapview;

import com.here.sdk.core.Color;

public final class MapViewOptions {
    public Color initialBackgroundColor;

    public MapViewOptions() {
    }
}
