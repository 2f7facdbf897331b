/*
 * Values for the positionSource field of a ReportedPosition; they run from 0 to 7 in declaration
 * order.
 */
package com.here.sdk.mapfeedback;

public enum ReportedPositionSource {
  SOURCE_UNKNOWN(0),
  CELLULAR(1),
  GNSS(2),
  HD_GNSS(3),
  FILTERED_GNSS(4),
  MAP_MATCHED_GNSS(5),
  DEAD_RECKONING(6),
  WIFI(7);

  public final int value;

  ReportedPositionSource(int value) {
    this.value = value;
  }
};
