package com.here.sdk.electronichorizon;

import java.util.List;
import java.util.Objects;

/**
 * Configuration of the paths tracked by the electronic horizon.
 */
public final class ElectronicHorizonOptions {
    /**
     * The list of look ahead distances for each path that has to be calculated on the electronic horizon.
     * These values are represented in meters.
     */
    public List<Double> lookAheadDistancesInMeters;
    /**
     * Trailing distance is the distance for which paths are kept behind the current position.
     * This is represented in meters.
     */
    public double trailingDistanceInMeters;
    /**
     * Enable semantic graph for the electronic horizon.
     */
    public boolean enableSemanticGraph;
    /**
     * Initializes a new instance of the ElectronicHorizonOptions
     * @param lookAheadDistancesInMeters look ahead distances for each path of the electronic horizon
     * @param trailingDistanceInMeters trailing distance of the electronic horizon
     */
    public ElectronicHorizonOptions(
            List<Double> lookAheadDistancesInMeters,
            double trailingDistanceInMeters
    ) {
        // The list reference is stored as given, so later changes the caller makes to it show
        // through here.
        this.lookAheadDistancesInMeters = lookAheadDistancesInMeters;
        this.trailingDistanceInMeters = trailingDistanceInMeters;
        // Defaults to false; set the field after construction to turn it on.
        this.enableSemanticGraph = false;
    }
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ElectronicHorizonOptions)) {
            return false;
        }
        ElectronicHorizonOptions other = (ElectronicHorizonOptions) o;
        // Objects.equals boxes the double and uses Double.equals, so NaN equals NaN, while 0.0 and
        // -0.0 are unequal.
        return
                Objects.equals(lookAheadDistancesInMeters, other.lookAheadDistancesInMeters) &&
                        Objects.equals(trailingDistanceInMeters, other.trailingDistanceInMeters) &&
                        Objects.equals(enableSemanticGraph, other.enableSemanticGraph);
    }

    @Override
    public int hashCode() {
        int result = 7;
        result = 31 * result + (lookAheadDistancesInMeters != null ? lookAheadDistancesInMeters.hashCode() : 0);
        // Hashes the bit pattern the same way Double.hashCode does, which keeps it in step with
        // equals. Example: -0.0 has bits 0x8000000000000000, and the high word XOR the low word
        // gives (int)0x80000000 = -2147483648, while 0.0 gives 0.
        result = 31 * result + (int)(Double.doubleToLongBits(trailingDistanceInMeters) ^ (Double.doubleToLongBits(trailingDistanceInMeters) >>> 32));
        // Using distinct constants for true and false makes the flag change the hash.
        result = 31 * result + (enableSemanticGraph ? 79 : 97);
        return result;
    }

}
