/*
 * Values for the reportInitiator field of both report data classes.
 */
package com.here.sdk.mapfeedback;

public enum ReportedReportInitiator {
  UNKNOWN_INITIATOR(0),
  MANUAL(1),
  AUTOMATED(2);

  public final int value;

  ReportedReportInitiator(int value) {
    this.value = value;
  }
};
