package com.here.sdk.electronichorizon;

import java.util.Objects;

/**
 * Defines an update for an electronic horizon. The electronic horizon is generated based
 * on given current position on the horizon.
 */
public final class ElectronicHorizonUpdate {
    /**
     * The current calculated horizon which is a list of paths with different levels and respective parents.
     * A horizon has a static path list and new paths are appended when they are found in neighborhood.
     * Paths can be related with others using their path indexes.
     * null if no changes on the graph were made.
     */
    public ElectronicHorizon electronicHorizon;
    /**
     * Considering the previous calculated horizon, provides a consolidated
     * list of added/updated segments and removed segment ids.
     */
    public ElectronicHorizonSegmentChanges segmentChanges;
    /**
     * The position on the horizon.
     * It points to segments within the electronic horizon.
     */
    public ElectronicHorizonPosition position;
    public ElectronicHorizonUpdate(
            ElectronicHorizonPosition position
    ) {
        // A null horizon means no graph change in this update. segmentChanges also starts null, so
        // check both before use.
        this.electronicHorizon = null;
        this.segmentChanges = null;
        // position is the only value the constructor takes; it is stored as given, and null is
        // allowed.
        this.position = position;
    }
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ElectronicHorizonUpdate)) {
            return false;
        }
        ElectronicHorizonUpdate other = (ElectronicHorizonUpdate) o;
        // Equality includes position, so the same horizon seen at two positions gives unequal
        // updates.
        return
                Objects.equals(electronicHorizon, other.electronicHorizon) &&
                Objects.equals(segmentChanges, other.segmentChanges) &&
                Objects.equals(position, other.position);
    }

    @Override
    public int hashCode() {
        int result = 7;
        // Null fields each add 0, which agrees with equals treating two nulls as equal.
        result = 31 * result + (electronicHorizon != null ? electronicHorizon.hashCode() : 0);
        result = 31 * result + (segmentChanges != null ? segmentChanges.hashCode() : 0);
        result = 31 * result + (position != null ? position.hashCode() : 0);
        return result;
    }

}
