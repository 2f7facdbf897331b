package com.here.sdk.warnerengine;

import com.here.sdk.navigation.DistanceType;
import com.here.sdk.routing.FunctionalRoadClass;

import java.util.Objects;

/** Provides information about an occurred lane decrease warning. */
public final class LaneDecreaseWarning {
  /** An unique identifier for a maneuver leading to an occurred warning. */
  public int id = 0;
  /** The number of lanes before lane decrease appeared. */
  public int previousLaneNumber = 0;
  /** The number of lanes after lane decrease appeared. */
  public int newLaneNumber = 0;
  /** The number of lanes which decreases from left. */
  public Integer lanesDecreasedFromLeft = null;
  /** The number of lanes which decreases from right. */
  public Integer lanesDecreasedFromRight = null;
  /** Represents road class of warning location. */
  public FunctionalRoadClass functionalRoadClass;
  /** Distance in meters to the location where the warning occurs. */
  public double distanceInMeters;
  /** Represents the type of distance that is returned by the warning. */
  public DistanceType distanceType;

  /**
   * Only the road class, distance and distance type are set here. The id and the lane counts stay
   * 0 until assigned, and the left and right counts stay null.
   */
  public LaneDecreaseWarning(
      FunctionalRoadClass functionalRoadClass,
      double distanceInMeters,
      DistanceType distanceType) {

    this.functionalRoadClass = functionalRoadClass;
    this.distanceInMeters = distanceInMeters;
    this.distanceType = distanceType;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof LaneDecreaseWarning)) {
      return false;
    }
    LaneDecreaseWarning other = (LaneDecreaseWarning) o;
    return (this.id == other.id
        && this.previousLaneNumber == other.previousLaneNumber
        && this.newLaneNumber == other.newLaneNumber
        && Objects.equals(this.lanesDecreasedFromLeft, other.lanesDecreasedFromLeft)
        && Objects.equals(this.lanesDecreasedFromRight, other.lanesDecreasedFromRight)
        && Objects.equals(this.functionalRoadClass, other.functionalRoadClass)
        && Double.compare(this.distanceInMeters, other.distanceInMeters) == 0
        && Objects.equals(this.distanceType, other.distanceType));
  }

  @Override
  public int hashCode() {
    int hash = 7;
    hash = 31 * hash + id;
    hash = 31 * hash + previousLaneNumber;
    hash = 31 * hash + newLaneNumber;
    hash =
        31 * hash
            + ((this.lanesDecreasedFromLeft != null) ? this.lanesDecreasedFromLeft.hashCode() : 0);
    hash =
        31 * hash
            + ((this.lanesDecreasedFromRight != null) ? this.lanesDecreasedFromRight.hashCode() : 0);
    hash =
        31 * hash
            + ((this.functionalRoadClass != null) ? this.functionalRoadClass.hashCode() : 0);
    // The high and low 32 bits of the double are folded together, the same way Double.hashCode
    // does it. For 0.0 the result is 0. For -0.0 the bits are 0x8000000000000000, giving
    // Integer.MIN_VALUE.
    hash =
        31 * hash
            + (int)
                (Double.doubleToLongBits(distanceInMeters)
                    ^ (Double.doubleToLongBits(distanceInMeters) >>> 32));
    hash = 31 * hash + ((this.distanceType != null) ? this.distanceType.hashCode() : 0);
    return hash;
  }
}
