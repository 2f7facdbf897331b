package com.here.sdk.electronichorizon;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A segment represents a directed part of a path in the electronic horizon feature (see {@link
 * com.here.sdk.electronichorizon.ElectronicHorizon#paths}).
 * It refers to {@link com.here.sdk.electronichorizon.ElectronicHorizonSegmentId#ocmSegmentId}, which is suitable to
 * load the road topology data for map data representation, e.g. for creating a sand table.
 */
public final class ElectronicHorizonSegment {
    /**
     * The identifier of the segment.
     */
    public ElectronicHorizonSegmentId segmentId;
    /**
     * The index of the path this segment belongs to.
     */
    public int parentPathIndex;
    /**
     * The offset in meters from the end of the segment to the starting position of the path.
     */
    public double startOffsetInMeters;
    /**
     * The offset in meters from the start of this segment to the end of the path.
     */
    public double endOffsetInMeters;
    /**
     * The path indexes of the paths that are branching a road from the current segment.
     */
    public List<Integer> sidePathIndexes;
    public ElectronicHorizonSegment(
            ElectronicHorizonSegmentId segmentId,
            int parentPathIndex,
            double startOffsetInMeters,
            double endOffsetInMeters
    ) {
        // segmentId is stored as given and may be null; hashCode maps null to 0.
        this.segmentId = segmentId;
        this.parentPathIndex = parentPathIndex;
        this.startOffsetInMeters = startOffsetInMeters;
        this.endOffsetInMeters = endOffsetInMeters;
        // Starts empty, not null, so a segment without branches has an empty list.
        this.sidePathIndexes = new ArrayList<>();
    }
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ElectronicHorizonSegment)) {
            return false;
        }
        ElectronicHorizonSegment other = (ElectronicHorizonSegment) o;
        // sidePathIndexes are compared in order, so the same indexes in a different order make
        // segments unequal.
        return
                Objects.equals(segmentId, other.segmentId) &&
                Objects.equals(parentPathIndex, other.parentPathIndex) &&
                Objects.equals(startOffsetInMeters, other.startOffsetInMeters) &&
                Objects.equals(endOffsetInMeters, other.endOffsetInMeters) &&
                Objects.equals(sidePathIndexes, other.sidePathIndexes);
    }

    @Override
    public int hashCode() {
        int result = 7;
        result = 31 * result + (segmentId != null ? segmentId.hashCode() : 0);
        // Unlike the Integer parentPathIndex on ElectronicHorizonPath, this is a plain int and has
        // no null "no parent" state.
        result = 31 * result + parentPathIndex;
        // Both offsets are hashed by their bit pattern, in step with Double.equals in equals.
        result = 31 * result + (int)(Double.doubleToLongBits(startOffsetInMeters) ^ (Double.doubleToLongBits(startOffsetInMeters) >>> 32));
        result = 31 * result + (int)(Double.doubleToLongBits(endOffsetInMeters) ^ (Double.doubleToLongBits(endOffsetInMeters) >>> 32));
        result = 31 * result + (sidePathIndexes != null ? sidePathIndexes.hashCode() : 0);
        return result;
    }

}
