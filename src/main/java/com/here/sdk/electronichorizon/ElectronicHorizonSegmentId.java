package com.here.sdk.electronichorizon;

import com.here.sdk.mapdata.DirectedOCMSegmentId;
import com.here.sdk.routing.SegmentReference;

import java.util.Objects;

/**
 * The segment identifier in the electronic horizon. The segment is either identified by
 * a directed OCM segment id or by a segment reference of a route.
 */
public final class ElectronicHorizonSegmentId {
    /**
     * The map data representation of a segment to be used by client side.
     * Non-null if the segment is represented by a directed OCM segment id.
     */
    public DirectedOCMSegmentId ocmSegmentId;
    /**
     * The navigation representation of a segment to be used by client side.
     * Non-null if the segment is represented by a segment reference of a route.
     */
    public SegmentReference segmentReference;
    /**
     * Both ids start null, so a default id is neither an OCM id nor a route reference. Two such
     * ids are equal and hash to 7*31*31 = 6727.
     */
    public ElectronicHorizonSegmentId() {
        this.ocmSegmentId = null;
        this.segmentReference = null;
    }
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ElectronicHorizonSegmentId)) {
            return false;
        }
        ElectronicHorizonSegmentId other = (ElectronicHorizonSegmentId) o;
        // Both representations are compared, so ids with the same ocmSegmentId but different
        // segmentReference are unequal.
        return
                Objects.equals(ocmSegmentId, other.ocmSegmentId) &&
                Objects.equals(segmentReference, other.segmentReference);
    }

    @Override
    public int hashCode() {
        int result = 7;
        result = 31 * result + (ocmSegmentId != null ? ocmSegmentId.hashCode() : 0);
        result = 31 * result + (segmentReference != null ? segmentReference.hashCode() : 0);
        return result;
    }

}
