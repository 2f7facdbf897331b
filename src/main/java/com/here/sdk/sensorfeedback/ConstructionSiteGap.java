package com.here.sdk.sensorfeedback;

import com.here.sdk.core.GeoCoordinates;

import java.util.List;

// A construction site gap.
public final class ConstructionSiteGap {
    // Lists additional IDs that identify an incident. In this case only the IDs of the
    // mapdata::LinkMapData elements.
    public List<Long> ids;
    public GeoCoordinates coordinates;
    public double headingDegrees;
    public List<RoadWorkObjectType> items;
    // The information to be reported about position of the gap.
    public ReportedMapMatchedPosition mapMatchedPosition;

    /**
     * mapMatchedPosition is not a constructor parameter. It starts null and must be assigned
     * afterwards when a map-matched position is known.
     */
    public ConstructionSiteGap(List<Long> ids, GeoCoordinates coordinates, double headingDegrees,
            List<RoadWorkObjectType> items) {
        this.ids = ids;
        this.coordinates = coordinates;
        this.headingDegrees = headingDegrees;
        this.items = items;
        this.mapMatchedPosition = null;
    }

    /**
     * Road Work Object Types
     *
     * @hide
     */
    public enum RoadWorkObjectType {
        UNIDENTIFIED(0),
        STRIP_STAND(1),
        DELINEATOR_BARRIER(2),
        OBJECT_TRAFFIC_CONE(3),
        CYLINDRICAL_BARREL(4),
        RECTANGULAR_BARRIER(5);

        /**
         * Type value
         * @hide
         */
        public final int value;

        /**
         * value is an explicit code rather than ordinal(), so a new constant must take an unused
         * number.
         */
        RoadWorkObjectType(int value) {
            this.value = value;
        }
    }
}
