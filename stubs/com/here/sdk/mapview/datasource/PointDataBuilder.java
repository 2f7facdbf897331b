// Stand-in for the vendor map SDK (not served): builds PointData from the values it was last given.
package com.here.sdk.mapview.datasource;

import com.here.sdk.core.GeoCoordinates;

public final class PointDataBuilder {
    private GeoCoordinates coordinates;
    private DataAttributes attributes;

    public PointDataBuilder() {
    }

    public PointDataBuilder withCoordinates(GeoCoordinates coordinates) {
        this.coordinates = coordinates;
        return this;
    }

    public PointDataBuilder withAttributes(DataAttributes attributes) {
        this.attributes = attributes;
        return this;
    }

    public PointData build() {
        return new PointData(coordinates, attributes);
    }
}
