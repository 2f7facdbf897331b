package com.here.sdk.venue.routing;

import java.util.Objects;

/**
 * Sets a scooter transport specification to use for venue route finding.
 */
public final class VenueScooterSpecification {

  /**
   * Average speed the user's scooter travels, in meters per second.
   */
  public double speedInMetersPerSecond;

  /**
   * A specific access information required for scooter to enter a venue.
   *
   *
   * <p>Parameter default = "notSpecific".
   */
  public EnableOption enableOption;

  /**
   * C'tor.
   */
  public VenueScooterSpecification() {
    // 5.0 m/s is 18 km/h, the same default as car and taxi.
    this.speedInMetersPerSecond = 5.0;
    this.enableOption = EnableOption.NOT_SPECIFIC;
  }

  /**
   * Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0, which agrees with hashing the
   * raw bits.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    if (!(obj instanceof VenueScooterSpecification)) {
      return false;
    }

    VenueScooterSpecification other = (VenueScooterSpecification) obj;

    // Compare the values.
    return Double.compare(this.speedInMetersPerSecond,other.speedInMetersPerSecond) == 0 
      && Objects.equals(this.enableOption, other.enableOption);
  }

  @Override
  public int hashCode() {
    // This algorithm is always the same for every value type.
    int hashCode = 7;
    long v;
    v = Double.doubleToLongBits(this.speedInMetersPerSecond);
    // Folds the 64 speed bits into 32 by XORing the high and low halves.
    hashCode = 31 * hashCode + (int)(v ^ (v >>> 32));
    hashCode = 31 * hashCode + (this.enableOption != null ? this.enableOption.hashCode() : 0);
    return hashCode;
  }
}
