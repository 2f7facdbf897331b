// Stand-in for the vendor map SDK (not served): the map data layers the engine enables.
package com.here.sdk.core.engine;

import java.util.ArrayList;
import java.util.List;

public final class LayerConfiguration {
    public enum Feature {
        OFFLINE_SEARCH_GLOBAL,
        TRUCK
    }

    public List<Feature> enabledFeatures = new ArrayList<>();
}
