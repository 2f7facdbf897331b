// Stand-in for the vendor map SDK (not served): one point of a PointDataSource.
package com.here.sdk.mapview.datasource;

import com.here.sdk.core.GeoCoordinates;

public final class PointData {
    private final GeoCoordinates coordinates;
    private final DataAttributes attributes;

    PointData(GeoCoordinates coordinates, DataAttributes attributes) {
        this.coordinates = coordinates;
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        return String.valueOf(attributes);
    }
}
