/*
 * Direction values for lane details and map-matched positions, with NONE at 0.
 */
package com.here.sdk.mapfeedback;

public enum ReportedTravelDirection {
  NONE(0),
  FORWARD(1),
  BACKWARD(2),
  BIDIRECTIONAL(3);

  public final int value;

  ReportedTravelDirection(int value) {
    this.value = value;
  }
};
