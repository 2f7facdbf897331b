package com.here.sdk.electronichorizon;

import java.util.List;
import java.util.Objects;

/**
 * A path represents a branching on the electronic horizon. It is part of a kind of a tree organized by paths with a
 * parent-child relation. Paths track branchings on the electronic horizon.
 * These paths can be relative to existing electronic horizon paths, i.e. they may have parent paths.
 * In many cases paths refer to existing electronic horizon paths because of nearby matches of paths (where there is no
 * branching).
 */
public final class ElectronicHorizonPath {
    /**
     * The parent path index of the parent path from the horizon path list or null in case
     * there is no parent path
     */
    public Integer parentPathIndex;
    /**
     * The segment index of the parent path at which the path is branching from.
     */
    public Integer parentSegmentIndex;
    /**
     * A list of electronic horizon segments that belong to the path. The segments are ordered by distance to the current
     * position.
     */
    public List<ElectronicHorizonSegment> segments;
    /**
     * A measure representing how probable this path is. Ranging from 0 to 1.
     * Probability represents the naturalness of the path. For example, calculated according to inner road geometry
     * changes.
     */
    public double probability;
    /**
     * The level of the path in the electronic horizon representing its distance to the current position.
     */
    public int level;
    /**
     * The type of path.
     * Provides a categorization path type.
     */
    public ElectronicHorizonPathType pathType;
    public ElectronicHorizonPath(
            List<ElectronicHorizonSegment> segments,
            double probability,
            int level
    ) {
        // Both parent indexes start null, meaning no parent path; that is a top-level path.
        this.parentPathIndex = null;
        this.parentSegmentIndex = null;
        // The list is stored by reference and may be null; equals and hashCode handle null.
        this.segments = segments;
        this.probability = probability;
        this.level = level;
        // The type defaults to ELECTRONIC_HORIZON; REVERSE_GRAPH has to be set explicitly.
        this.pathType = ElectronicHorizonPathType.ELECTRONIC_HORIZON;
    }
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ElectronicHorizonPath)) {
            return false;
        }
        ElectronicHorizonPath other = (ElectronicHorizonPath) o;
        // probability goes through Double.equals, so 0.0 and -0.0 are unequal and NaN equals NaN.
        return
                Objects.equals(parentPathIndex, other.parentPathIndex) &&
                Objects.equals(parentSegmentIndex, other.parentSegmentIndex) &&
                Objects.equals(segments, other.segments) &&
                Objects.equals(probability, other.probability) &&
                Objects.equals(level, other.level) &&
                Objects.equals(pathType, other.pathType);
    }

    @Override
    public int hashCode() {
        int result = 7;
        result = 31 * result + (parentPathIndex != null ? parentPathIndex.hashCode() : 0);
        result = 31 * result + (parentSegmentIndex != null ? parentSegmentIndex.hashCode() : 0);
        result = 31 * result + (segments != null ? segments.hashCode() : 0);
        // Bit-pattern hash of probability. Example: 1.0 has bits 0x3FF0000000000000, which folds
        // to 0x3FF00000 = 1072693248.
        result = 31 * result + (int)(Double.doubleToLongBits(probability) ^ (Double.doubleToLongBits(probability) >>> 32));
        // level is added directly; int overflow only wraps, which is harmless for a hash.
        result = 31 * result + level;
        result = 31 * result + (pathType != null ? pathType.hashCode() : 0);
        return result;
    }

}
