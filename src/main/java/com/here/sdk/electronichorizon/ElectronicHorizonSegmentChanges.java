/*
 * Holds the segments added or updated and the ids removed in one electronic horizon update, as two
 * public lists. Equality and hash code compare both lists element by element, so two change sets
 * match only when they hold equal items in the same order.
 */
package com.here.sdk.electronichorizon;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Found changes on the paths for an electronic horizon update.
 */
public final class ElectronicHorizonSegmentChanges {
    /**
     * Added or updated segments for the electronic horizon.
     */
    public List<ElectronicHorizonSegment> added;
    /**
     * Ids of the removed segments.
     */
    public List<ElectronicHorizonSegmentId> removedIds;
    /**
     * Both lists start empty rather than null, so callers can add to them at once.
     */
    public ElectronicHorizonSegmentChanges() {
        this.added = new ArrayList<>();
        this.removedIds = new ArrayList<>();
    }
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ElectronicHorizonSegmentChanges)) {
            return false;
        }
        ElectronicHorizonSegmentChanges other = (ElectronicHorizonSegmentChanges) o;
        return
                Objects.equals(added, other.added) &&
                Objects.equals(removedIds, other.removedIds);
    }

    @Override
    public int hashCode() {
        int result = 7;
        // A null list adds 0, which agrees with Objects.equals treating two null lists as equal.
        result = 31 * result + (added != null ? added.hashCode() : 0);
        result = 31 * result + (removedIds != null ? removedIds.hashCode() : 0);
        return result;
    }

}
