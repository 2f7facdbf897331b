package com.here.sdk.venue.routing;

import java.util.Objects;

/** Represents the action which is required to enter or leave an indoor space. */
public final class IndoorSpaceAction {
  /** The display name of the indoor space. */
  public java.lang.String displayName;
  /** The ID of the indoor space. */
  public java.lang.String spaceId;

  public IndoorSpaceAction(java.lang.String displayName, java.lang.String spaceId) {
    this.displayName = displayName;
    this.spaceId = spaceId;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof IndoorSpaceAction)) {
      return false;
    }
    IndoorSpaceAction other = (IndoorSpaceAction) o;
    // String comparison is exact and case-sensitive. Two null names count as equal.
    return (Objects.equals(this.displayName, other.displayName)
        && Objects.equals(this.spaceId, other.spaceId));
  }

  @Override
  public int hashCode() {
    // This matches equals field for field. With both fields null the hash is 31*(31*7) = 6727.
    int hash = 7;
    hash = 31 * hash + ((this.displayName != null) ? this.displayName.hashCode() : 0);
    hash = 31 * hash + ((this.spaceId != null) ? this.spaceId.hashCode() : 0);
    return hash;
  }
}
