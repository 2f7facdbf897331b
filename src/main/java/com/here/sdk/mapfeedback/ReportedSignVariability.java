/*
 * Variability values for a ReportedSign, with UNDEFINED_VARIABILITY at 0.
 */
package com.here.sdk.mapfeedback;

public enum ReportedSignVariability {
  UNDEFINED_VARIABILITY(0),
  CONSTANT(1),
  VARIABLE(2);

  public final int value;

  ReportedSignVariability(int value) {
    this.value = value;
  }
};
