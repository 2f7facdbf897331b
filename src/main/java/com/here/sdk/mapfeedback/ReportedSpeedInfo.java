/*
 * Two boxed Double speeds, both left null by the constructor.
 */
package com.here.sdk.mapfeedback;

public final class ReportedSpeedInfo {
  public Double speed;
  public Double predictedSpeed;

  public ReportedSpeedInfo() {
    this.speed = null;
    this.predictedSpeed = null;
  }
};
