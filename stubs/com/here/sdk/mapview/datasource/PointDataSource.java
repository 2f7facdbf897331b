// Stand-in for the vendor map SDK (not served): a named set of points shown on a map (kept in memory, not drawn).
package com.here.sdk.mapview.datasource;

import com.here.sdk.mapview.MapContext;
import java.util.ArrayList;
import java.util.List;

public final class PointDataSource {
    private final MapContext mapContext;
    private final String name;
    private final List<PointData> points = new ArrayList<>();
    private boolean destroyed;

    PointDataSource(MapContext mapContext, String name) {
        this.mapContext = mapContext;
        this.name = name;
    }

    public synchronized void add(List<PointData> newPoints) {
        points.addAll(newPoints);
    }

    /** Releases the points; the source holds none afterwards. */
    public synchronized void destroy() {
        points.clear();
        destroyed = true;
    }

    @Override
    public synchronized String toString() {
        return "PointDataSource{name=" + name + ", points=" + points
                + (destroyed ? ", destroyed" : "") + "}";
    }
}
