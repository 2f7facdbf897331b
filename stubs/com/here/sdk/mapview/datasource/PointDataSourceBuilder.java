// Stand-in for the vendor map SDK (not served): creates a PointDataSource on a map.
package com.here.sdk.mapview.datasource;

import com.here.sdk.mapview.MapContext;

public final class PointDataSourceBuilder {
    private final MapContext mapContext;
    private String name;

    public PointDataSourceBuilder(MapContext mapContext) {
        this.mapContext = mapContext;
    }

    public PointDataSourceBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public PointDataSource build() {
        return new PointDataSource(mapContext, name);
    }
}
