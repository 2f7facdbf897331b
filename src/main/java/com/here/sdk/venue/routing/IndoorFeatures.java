package com.here.sdk.venue.routing;

/** Specific features for indoor routing. */
public enum IndoorFeatures {
  /** A way to travel to other floors by using an elevator. */
  ELEVATOR(0),
  /** A way to travel to other floors by using an escalator (moving staircase). */
  ESCALATOR(1),
  /** A way to travel by foot where the walking direction is fixed, for example a moving walkway. */
  MOVING_WALKWAY(2),
  /** A way to travel to another floor by ramp. */
  RAMP(3),
  /** A way to travel to another floor by stairs. */
  STAIRS(4),
  /** Any other means of transportation not covered above. */
  TRANSITION(5);

  /**
   * Each value is set explicitly, so reordering the constants leaves ELEVATOR at 0 and TRANSITION
   * at 5.
   */
  public final int value;

  /**
   * Only the constants above call this; every value is assigned once.
   */
  private IndoorFeatures(final int value) {
    this.value = value;
  }
}
