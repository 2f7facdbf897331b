package com.here.sdk.warnerengine;

import com.here.sdk.navigation.DistanceType;

import java.util.Objects;

/** Provides information about a custom warning. */
public final class CustomWarning {
  /** An unique internal identifier for a custom warning. */
  public int id;
  /** Represents a custom warning type. */
  public int customWarningType;
  /** Represents the type of distance that is returned by the warning. */
  public DistanceType distanceType;
  /** The start offset of the warning. */
  public int startOffsetCm;
  /** The end offset of the warning. */
  public int endOffsetCm;
  /** The serialized data of the warning. */
  public java.lang.String serializedData;

  public CustomWarning(
      int id,
      int customWarningType,
      DistanceType distanceType,
      int startOffsetCm,
      int endOffsetCm,
      java.lang.String serializedData) {
    this.id = id;
    this.customWarningType = customWarningType;
    this.distanceType = distanceType;
    this.startOffsetCm = startOffsetCm;
    this.endOffsetCm = endOffsetCm;
    this.serializedData = serializedData;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof CustomWarning)) {
      return false;
    }
    CustomWarning other = (CustomWarning) o;
    // All six fields take part. Two warnings with the same id but different offsets are not equal.
    return (this.id == other.id
        && this.customWarningType == other.customWarningType
        && Objects.equals(this.distanceType, other.distanceType)
        && this.startOffsetCm == other.startOffsetCm
        && this.endOffsetCm == other.endOffsetCm
        && Objects.equals(this.serializedData, other.serializedData));
  }

  @Override
  public int hashCode() {
    // The order of the fields matters: swapping two lines gives different hashes for the same
    // data. Integer overflow wraps silently, which is harmless here.
    int hash = 7;
    hash = 31 * hash + id;
    hash = 31 * hash + customWarningType;
    hash = 31 * hash + ((this.distanceType != null) ? this.distanceType.hashCode() : 0);
    hash = 31 * hash + startOffsetCm;
    hash = 31 * hash + endOffsetCm;
    hash = 31 * hash + ((this.serializedData != null) ? this.serializedData.hashCode() : 0);
    return hash;
  }
}
