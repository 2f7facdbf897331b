/*
 * Describes one routing waypoint. Coordinates are set at construction, while venue, level and stop
 * duration stay null and passThrough stays false until assigned. equals and hashCode use all five
 * fields, so waypoints in an options list compare by value.
 */
package com.here.sdk.venue.routing;

import com.here.sdk.core.GeoCoordinates;

import java.util.Objects;

/**
 * Sets the coordinates of a waypoint used when routing.
 */
final class VenueWaypoint {
    public GeoCoordinates coordinates;
    public String venueId;
    public String levelId;
    /**
     * Boxed so it can be null. equals treats two nulls as equal, and hashCode counts a null as 0.
     */
    public Integer stopDuration;
    public boolean passThrough;

    public VenueWaypoint(GeoCoordinates coordinates) {
        this.coordinates = coordinates;
        this.venueId = null;
        this.levelId = null;
        this.stopDuration = null;
        this.passThrough = false;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof VenueWaypoint)) {
            return false;
        }

        VenueWaypoint other = (VenueWaypoint) obj;

        // Compare the values.
        return Objects.equals(this.coordinates, other.coordinates)
                && Objects.equals(this.venueId, other.venueId)
                && Objects.equals(this.levelId, other.levelId)
                && Objects.equals(this.stopDuration, other.stopDuration)
                && this.passThrough == other.passThrough;
    }

    @Override
    public int hashCode() {
        // This algorithm is always the same for every value type.
        int hashCode = 7;
        hashCode = 31 * hashCode + (this.coordinates != null ? this.coordinates.hashCode() : 0);
        hashCode = 31 * hashCode + (this.venueId != null ? this.venueId.hashCode() : 0);
        hashCode = 31 * hashCode + (this.levelId != null ? this.levelId.hashCode() : 0);
        hashCode = 31 * hashCode + (this.stopDuration != null ? this.stopDuration.hashCode() : 0);
        // The boolean has no field hash here, so true adds 79 and false adds 97. The two distinct
        // constants keep waypoints that differ only in passThrough apart.
        hashCode = 31 * hashCode + (this.passThrough ? 79 : 97);
        return hashCode;
    }
}
