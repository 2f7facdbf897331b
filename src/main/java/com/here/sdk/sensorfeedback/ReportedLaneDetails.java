package com.here.sdk.sensorfeedback;

import java.util.List;

/**
 * Lane and if existing travel direction for one lane
 */
/**
 * @hide
 */
public final class ReportedLaneDetails {
    /**
     * Unique identifier, can be re-used to refer to the same lane in other data structures
     */
    public int id;
    /**
     * Neighbour ids refer to the id of other ReportedLaneDetails entries. They are Integer, so
     * null means no neighbour is given.
     */
    public Integer leftLaneId;
    public Integer rightLaneId;
    /**
     * Travel direction of the lane in relation to the digitisation direction
     */
    public ReportedTravelDirection travelDirection;
    /**
     * High-level type classes of the lane itself
     */
    public List<ReportedLaneType> laneTypes;

    /**
     * travelDirection and both neighbour ids start null. Only id and laneTypes are required.
     */
    public ReportedLaneDetails(int id,
                               List<ReportedLaneType> laneTypes) {
        this.id = id;
        this.leftLaneId = null;
        this.rightLaneId = null;
        this.travelDirection = null;
        this.laneTypes = laneTypes;
    }
}
