/*
 * Lane categories used in ReportedLaneDetails.laneTypes; each value equals its declaration index,
 * from UNDEFINED at 0 to BUS_LANE at 22.
 */
package com.here.sdk.mapfeedback;

public enum ReportedLaneType {
  UNDEFINED(0),
  REGULAR(1),
  HOV(2),
  REVERSIBLE(3),
  EXPRESS(4),
  ACCELERATION(5),
  DECELERATION(6),
  AUXILIARY(7),
  SLOW(8),
  PASSING(9),
  DRIVABLE_SHOULDER(10),
  SHOULDER(11),
  REGULATED_ACCESS(12),
  TURN(13),
  CENTRE_TURN(14),
  TRUCK_PARKING(15),
  VARIABLE_DRIVING(16),
  BICYCLE_LANE(17),
  PARKING(18),
  DRIVABLE_PARKING(19),
  ON_STREET_PARKING(20),
  OTHER(21),
  BUS_LANE(22);

  public final int value;

  ReportedLaneType(int value) {
    this.value = value;
  }
};
