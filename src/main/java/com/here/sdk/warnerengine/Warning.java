package com.here.sdk.warnerengine;

import com.here.sdk.navigation.DistanceType;
import com.here.sdk.navigation.WarningType;

import java.util.Objects;

/**
 * Represents a warning notification.
 */
public final class Warning {
  /** An unique internal identifier for a warning. */
  public int id;
  /** Represents the type of distance that is returned by the warning. */
  public DistanceType distanceType;
  /** The belonging category of the warning. */
  public WarningType warningType;
  /** The custom warning category. */
  public Integer customWarningType;

  public Warning(
      int id, DistanceType distanceType, WarningType warningType) {
    this.id = id;
    this.distanceType = distanceType;
    this.warningType = warningType;
    // Always null after construction. Only a later write to the public field sets a custom
    // category.
    this.customWarningType = null;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof Warning)) {
      return false;
    }
    Warning other = (Warning) o;
    // The custom category takes part in equality: a null category differs from any set one, and
    // two nulls are equal.
    return (this.id == other.id
        && Objects.equals(this.distanceType, other.distanceType)
        && Objects.equals(this.warningType, other.warningType)
        && Objects.equals(this.customWarningType, other.customWarningType));
  }

  @Override
  public int hashCode() {
    int hash = 7;
    // This matches equals field for field. The public fields must not change while the object sits
    // in a hash-based collection.
    hash = 31 * hash + id;
    hash = 31 * hash + ((this.distanceType != null) ? this.distanceType.hashCode() : 0);
    hash = 31 * hash + ((this.warningType != null) ? this.warningType.hashCode() : 0);
    hash = 31 * hash + ((this.customWarningType != null) ? this.customWarningType.hashCode() : 0);
    return hash;
  }
}
