/*
 * Vehicle kinds passed to MapFeedbackReporterEngine.setVehicleType; each value equals its
 * declaration index, from BDOUBLE at 0 to TRUCK at 14.
 */
package com.here.sdk.mapfeedback;

public enum ReportedVehicleType {
  BDOUBLE(0),
  BICYCLE(1),
  BUS(2),
  CAR(3),
  CAR_HOV(4),
  EMERGENCY(5),
  FLY(6),
  MOTORCYCLE(7),
  MOTOHOME(8),
  PEDESTRIAN(9),
  ROADTRAIN(10),
  SCOOTER(11),
  TAXI(12),
  TRACTOR_TRUCK(13),
  TRUCK(14);

  public final int value;

  ReportedVehicleType(int value) {
    this.value = value;
  }
};
