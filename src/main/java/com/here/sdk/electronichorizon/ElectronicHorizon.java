package com.here.sdk.electronichorizon;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Represents optionally an anticipated path for each of the time horizons.
 */
public final class ElectronicHorizon {
    /**
     * A list of paths describing a hierarchy based on distances to the current position of the electronic horizon.
     * Paths can be organized in a tree hierarchy using the parent indexes of the path objects.
     * The level of a path determines its distance to the current position.
     * The most probable path is the path with probability equal to 1.
     */
    public List<ElectronicHorizonPath> paths;
    /**
     * The list starts empty, not null, so callers can add paths straight away.
     */
    public ElectronicHorizon() {
        this.paths = new ArrayList<>();
    }
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ElectronicHorizon)) {
            return false;
        }
        // Only the path lists are compared, in order, so the same paths in another order make the
        // horizons unequal.
        ElectronicHorizon other = (ElectronicHorizon) o;
        return
                Objects.equals(paths, other.paths);
    }

    @Override
    public int hashCode() {
        // A null list adds 0, which agrees with equals, where two null lists count as equal.
        int result = 7;
        result = 31 * result + (paths != null ? paths.hashCode() : 0);
        return result;
    }

    /**
     * Gets the path with maximum probability (most preferred path).
     * Typically the path with probability 1 but this is not guaranteed.
     * @return the most preferred path or null if the top level is empty.
     */
    public native ElectronicHorizonPath mostPreferredPath();
}
