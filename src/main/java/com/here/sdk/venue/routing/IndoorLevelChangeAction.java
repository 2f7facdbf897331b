package com.here.sdk.venue.routing;

import java.util.Objects;

/** Represents the action which is required to change levels of a building. */
public final class IndoorLevelChangeAction {
  /** The connector to be used. */
  public IndoorFeatures connector;
  /** The vertical distance to travel. */
  public int deltaZ;

  public IndoorLevelChangeAction(IndoorFeatures connector, int deltaZ) {
    this.connector = connector;
    this.deltaZ = deltaZ;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof IndoorLevelChangeAction)) {
      return false;
    }
    IndoorLevelChangeAction other = (IndoorLevelChangeAction) o;
    // A null connector equals only another null connector.
    return (Objects.equals(this.connector, other.connector) && this.deltaZ == other.deltaZ);
  }

  @Override
  public int hashCode() {
    // The hash is consistent with equals. For a null connector and deltaZ 3: 31*(31*7+0)+3 = 6730.
    // Both fields are public, so changing one alters the hash of an object already stored in a
    // hash set.
    int hash = 7;
    hash = 31 * hash + ((this.connector != null) ? this.connector.hashCode() : 0);
    hash = 31 * hash + deltaZ;
    return hash;
  }
}
