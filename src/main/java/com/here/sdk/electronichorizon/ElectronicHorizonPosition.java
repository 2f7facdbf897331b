package com.here.sdk.electronichorizon;

import java.util.Objects;

/**
 * Defines a position on an Electronic Horizon.
 */
public final class ElectronicHorizonPosition {
    /**
     * The path index of the electronic horizon in the electronic horizon update
     * path list, represented by electronic horizon path index field.
     * Do not use that with other electronic horizon update versions.
     */
    public int pathIndex;
    /**
     * The segment index of electronic horizon path that leads to its
     * position, represented by electronic horizon segment index field.
     */
    public int pathSegmentIndex;
    /**
     * The offset of the electronic horizon position on the segment.
     */
    public double pathSegmentOffsetInMeters;
    /**
     * pathIndex is only meaningful against the path list of the update it came from. The
     * constructor checks no ranges.
     */
    public ElectronicHorizonPosition(
            int pathIndex,
            int pathSegmentIndex,
            double pathSegmentOffsetInMeters
    ) {
        this.pathIndex = pathIndex;
        this.pathSegmentIndex = pathSegmentIndex;
        this.pathSegmentOffsetInMeters = pathSegmentOffsetInMeters;
    }
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ElectronicHorizonPosition)) {
            return false;
        }
        ElectronicHorizonPosition other = (ElectronicHorizonPosition) o;
        // The int fields box to Integer, so their equality is the same as ==. The offset uses
        // Double.equals.
        return
                Objects.equals(pathIndex, other.pathIndex) &&
                Objects.equals(pathSegmentIndex, other.pathSegmentIndex) &&
                Objects.equals(pathSegmentOffsetInMeters, other.pathSegmentOffsetInMeters);
    }

    @Override
    public int hashCode() {
        int result = 7;
        result = 31 * result + pathIndex;
        result = 31 * result + pathSegmentIndex;
        // Bit-pattern hash of the offset; an offset of 0.0 contributes 0.
        result = 31 * result + (int)(Double.doubleToLongBits(pathSegmentOffsetInMeters) ^ (Double.doubleToLongBits(pathSegmentOffsetInMeters) >>> 32));
        return result;
    }

}
