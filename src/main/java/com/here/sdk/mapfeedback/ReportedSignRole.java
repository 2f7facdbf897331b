/*
 * Role values for a ReportedSign; UNDEFINED_ROLE is 0 and the others follow declaration order.
 */
package com.here.sdk.mapfeedback;

public enum ReportedSignRole {
  UNDEFINED_ROLE(0),
  PRIMARY(1),
  SUPPLEMENTAL(2),
  ELEMENT(3);

  public final int value;

  ReportedSignRole(int value) {
    this.value = value;
  }
};
