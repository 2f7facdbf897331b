/*
 * Holds one route request's settings in mutable public fields, starting from pedestrian transport,
 * "fast" routing, no speeds, no vehicle option and empty avoid and via lists. Equality and hashing
 * both run over the same seven fields, so two option sets that match field by field can stand in
 * for each other as map or set keys.
 */
package com.here.sdk.venue.routing;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

final class MetaRouteOptions
{
    public String transportMode;
    public String routingMode;
    public Double pedestrianSpeed;
    public Double vehicleSpeed;
    public String vehicleEnableOption;
    /**
     * Both lists start empty rather than null, and equality uses List.equals, so the same items in
     * a different order make two options unequal.
     */
    public List<String> avoidFeatures;
    public List<VenueWaypoint> viaWaypoints;

    public MetaRouteOptions() {
        transportMode = "pedestrian";
        routingMode = "fast";
        // Left null here; Objects.equals treats two null speeds as equal, and hashCode counts a
        // null as 0.
        pedestrianSpeed = null;
        vehicleSpeed = null;
        vehicleEnableOption = null;
        avoidFeatures = new ArrayList<String>();
        viaWaypoints = new ArrayList<VenueWaypoint>();
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof MetaRouteOptions)) {
            return false;
        }

        MetaRouteOptions other = (MetaRouteOptions) obj;

        // Compare the values.
        return Objects.equals(this.transportMode, other.transportMode)
                && Objects.equals(this.routingMode, other.routingMode)
                && Objects.equals(this.pedestrianSpeed, other.pedestrianSpeed)
                && Objects.equals(this.vehicleSpeed, other.vehicleSpeed)
                && Objects.equals(this.vehicleEnableOption, other.vehicleEnableOption)
                && Objects.equals(this.avoidFeatures, other.avoidFeatures)
                && Objects.equals(this.viaWaypoints, other.viaWaypoints);
    }

    @Override
    public int hashCode() {
        // This algorithm is always the same for every value type.
        int hashCode = 7;
        // Each step multiplies the running value by 31 before adding the next field, so swapping
        // two field values changes the result; overflow simply wraps in int arithmetic.
        hashCode = 31 * hashCode + (this.transportMode != null ? this.transportMode.hashCode() : 0);
        hashCode = 31 * hashCode + (this.routingMode != null ? this.routingMode.hashCode() : 0);
        hashCode = 31 * hashCode + (this.pedestrianSpeed != null ? this.pedestrianSpeed.hashCode() : 0);
        hashCode = 31 * hashCode + (this.vehicleSpeed != null ? this.vehicleSpeed.hashCode() : 0);
        hashCode = 31 * hashCode + (this.vehicleEnableOption != null ? this.vehicleEnableOption.hashCode() : 0);
        hashCode = 31 * hashCode + (this.avoidFeatures != null ? this.avoidFeatures.hashCode() : 0);
        hashCode = 31 * hashCode + (this.viaWaypoints != null ? this.viaWaypoints.hashCode() : 0);
        return hashCode;
    }
}
