package com.here.sdk.venue.routing;

/**
 * Sets a pedestrian transport specification to use for venue route finding.
 */
public final class VenuePedestrianSpecification {

  /**
   * Average speed the pedestrian is walking at, in meters per second.
   */
  public double walkingSpeedInMetersPerSecond;

  /**
   * C'tor.
   */
  public VenuePedestrianSpecification() {
    // 1.0 m/s is 3.6 km/h.
    this.walkingSpeedInMetersPerSecond = 1.0;
  }

  /**
   * Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0, which matches the
   * doubleToLongBits hash below.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    if (!(obj instanceof VenuePedestrianSpecification)) {
      return false;
    }

    VenuePedestrianSpecification other = (VenuePedestrianSpecification) obj;

    // Compare the values.
    return Double.compare(this.walkingSpeedInMetersPerSecond,other.walkingSpeedInMetersPerSecond) == 0;
  }

  @Override
  public int hashCode() {
    // This algorithm is always the same for every value type.
    int hashCode = 7;
    long v;
    v = Double.doubleToLongBits(this.walkingSpeedInMetersPerSecond);
    hashCode = 31 * hashCode + (int)(v ^ (v >>> 32));
    return hashCode;
  }
}
